package auth.signup

import app.auth2.AuthView
import authlib.AuthLibBridge
import java.lang.reflect.Proxy

/** The host's auth model as a plain host gives it (terms accepted, no outside sign-in handler); nothing in the kit sets one. */
object HostAuthModel {

    fun install() = AuthLibBridge.setAuthModel(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthView::class.java)) { _, m, _ ->
        when {
            m.name == "getTermsAcceptance" -> AuthView.TermsAcceptance.ACCEPTED
            m.name == "getOAuthService" || m.name == "getOAuthHandler" -> AuthView.OAuthHandler.DEFAULT
            m.returnType == Int::class.javaPrimitiveType -> 0
            m.returnType == Boolean::class.javaPrimitiveType -> false
            else -> null
        }
    } as AuthView)

    fun remove() = AuthLibBridge.setAuthModel(null)
}
