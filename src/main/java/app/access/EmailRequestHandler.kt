/*
 * Answers the web app's email request. When the email permission is already granted, it fetches
 * account info and returns sign and email to the bridge; otherwise it shows a permission sheet
 * whose listener later calls retryFetch. The callback id parsed in execute is stored on the
 * instance and reused by every later fetch, so it must be set before retryFetch runs.
 */
package app.access

import androidx.fragment.app.Fragment
import app.access2.WebAppMethod
import account.dto.AccountDetails
import app.apps.PermissionManager
import superapp.bridge.SuperappHostBridge
import superapp.bridge.ServiceLocator
import org.json.JSONObject

class EmailRequestHandler(private val fragment: Fragment) : BaseAccessFeature() {
    private var callbackId: Long = 0

    public override fun execute(str: String?) {
        // A null response stores 0; a non-numeric one throws NumberFormatException out of
        // execute.
        callbackId = str?.toLong() ?: 0L
        // Without an attached activity the request is dropped and no event reaches the bridge.
        if (fragment.activity != null) {
            val granted = permissionsHandler?.isGranted(PermissionManager.Permission.EMAIL) ?: false
            if (granted) {
                fetchEmail()
            } else {
                // The sheet path needs a bridge; without one nothing is shown or reported.
                val bridge = bridge ?: return
                if (bridge.checkForBackgroundWork(WebAppMethod.GET_EMAIL)) {
                    ServiceLocator.getSuperapp()
                        .showGroupAction(
                            SuperappHostBridge.GroupAction.NoOpAction,
                            EmailPermissionCallback(this)
                        )
                    analytics?.track("get_email", "show")
                }
            }
        }
    }

    private fun fetchEmail() {
        // The subscription is kept by the router when one is present, and sendGetAccountInfo
        // receives the stored callbackId.
        router?.add(ServiceLocator.getApi().account.sendGetAccountInfo(callbackId).subscribe(
            { onEmailReceived(this, it) },
            { onEmailError(this, it) }
        ))
    }

    companion object {
        private fun onEmailReceived(
            handler: EmailRequestHandler,
            details: AccountDetails
        ) {
            handler.bridge?.let { bridge ->
                bridge.sendEventSuccess(WebAppMethod.GET_EMAIL, JSONObject().apply {
                    put("sign", details.sign)
                    put("email", details.email)
                })
            }
        }

        private fun onEmailError(
            handler: EmailRequestHandler,
            error: Throwable
        ) = handler.bridge?.let { bridge -> bridge.sendError(WebAppMethod.GET_EMAIL, error) }
    }

    // Called by the permission sheet once the email permission has been granted.
    fun retryFetch() {
        fetchEmail()
    }
}
