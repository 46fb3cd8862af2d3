/*
 * Handles the allow button: it subscribes to the phone permission's grant observable and, on each
 * emission, repeats the account-details request; an error is reported for the method.
 */
package app.access

import app.webapp.BottomSheetInfo
import app.apps.PermissionManager
import app.access2.WebAppMethod

internal class PhoneNumberAllowClickListener(owner: PhoneNumberAccessFeature) :
        BottomSheetInfo.ClickListener {
    private val outer = owner

    private fun onPhoneAccessGranted(granted: Boolean) {
        outer.requestPhoneNumberAgain()
    }

    private fun reportPhoneError(e: Throwable) {
        outer.bridge?.reportError(WebAppMethod.GET_PHONE_NUMBER, e)
    }

    override fun onClick() {
        // The allow event is tracked only when the permission manager returns an observable.
        outer.permissionsHandler?.observeGranted(PermissionManager.Permission.PHONE)?.let {
            outer.router?.add(
                it.subscribe({ granted: Boolean -> onPhoneAccessGranted(granted) },
                    { e: Throwable -> reportPhoneError(e) })
            )
            outer.analytics?.track("get_phone_number", "allow")
        }
    }
}
