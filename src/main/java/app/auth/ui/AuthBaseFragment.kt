/*
 * Base for auth screens that builds the resolver lazily on first use. It routes activity results
 * into the resolver's settings and binds fragments to those settings with an empty callback
 * object.
 */
package app.auth.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth2.AuthView as AuthModel
import oauth.OAuthServiceResolver

abstract class AuthBaseFragment<V : AuthView> : BaseAuthPresenter<V>() {

    protected val router: OAuthServiceResolver by lazy { OAuthServiceResolver(context) }

    private val fragmentCallbacks: AuthModel.FacebookAuthBinder by lazy { EmptyFragmentCallbacks() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The resolver's settings see the result first. The return value comes solely from the
        // parent's handling.
        router.settings.onActivityResult(requestCode, resultCode, data)
        return super.onActivityResult(requestCode, resultCode, data)
    }

    open fun registerFragment(fragment: Fragment) {
        router.settings.bind(fragment, fragmentCallbacks)
    }

    private inner class EmptyFragmentCallbacks : AuthModel.FacebookAuthBinder
}
