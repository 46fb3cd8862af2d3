/*
 * Opens the auth activity from the given context. It passes the phone-validation data and the
 * disableEnterPhone flag as intent extras, and it also passes the provider's scopes when a
 * provider is set.
 */
package vkauth.phone

import android.content.Context
import android.content.Intent
import auth.flow2.RegistrationTrackingElement
import authflow.ValidatePhoneData
import authlib.AuthLibBridge
import com.vk.auth.DefaultAuthActivity

internal class DefaultAuthRouter(
    private val context: Context,
    private val disableEnterPhone: Boolean,
    private val scopesProvider: (() -> List<RegistrationTrackingElement>)?
) : AuthRouter {

    override fun openAuth(validatePhoneData: ValidatePhoneData) {
        // Scopes are attached only when scopesProvider is non-null. Without a provider the intent
        // carries only the flag and the validation data.
        val intent = Intent(context, AuthLibBridge.authActivityClass())
            .putExtra("disableEnterPhone", disableEnterPhone)
            .let { DefaultAuthActivity.putData(it, validatePhoneData) }
            .also { result -> scopesProvider?.invoke()?.let { DefaultAuthActivity.putScopes(result, it) } }

        context.startActivity(intent)
    }

}
