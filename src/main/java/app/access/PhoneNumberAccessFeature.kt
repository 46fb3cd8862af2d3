/*
 * Answers the get-phone-number method: execute stores the request id, fetches the account details
 * at once if the phone permission is granted, and otherwise shows a bottom sheet whose allow, deny
 * and cancel listeners call back into this feature. A successful fetch replies with the sign and
 * phone number; failures go through bridge.reportError.
 */
package app.access

import androidx.fragment.app.Fragment
import superapp.bridge.ServiceLocator
import app.webapp.BottomSheetInfo
import org.json.JSONObject
import res.DrawableIds
import res.StringIds
import app.apps.PermissionManager
import app.access2.WebAppMethod
import account.dto.AccountDetails

class PhoneNumberAccessFeature(private val fragment: Fragment) : BaseAccessFeature() {

    /**
     * Sent with every account-details request; set by execute, 0 until then.
     */
    private var requestId: Long = 0

    private fun requestPhoneNumber() {
        router?.add(ServiceLocator.api().account.sendGetAccountDetails(requestId)
            .subscribe({ d: AccountDetails -> sendPhoneNumber(d) }) { e: Throwable ->
                handlePhoneError(e)
            })
    }

    private fun handlePhoneError(e: Throwable) {
        bridge?.reportError(WebAppMethod.GET_PHONE_NUMBER, e)
    }

    private fun sendPhoneNumber(details: AccountDetails) {
        bridge?.let {
            val json = JSONObject()
            json.put("sign", details.sign)
            json.put("phone_number", details.phoneNumber)
            it.sendEventSuccess(WebAppMethod.GET_PHONE_NUMBER, json)
        }
    }

    fun requestPhoneNumberAgain() {
        requestPhoneNumber()
    }

    override fun execute(response: String?) {
        // A null response gives 0; a non-numeric string throws NumberFormatException, which is not
        // caught here.
        requestId = response?.toLong() ?: 0L
        // Without a context no sheet can be built, so the call ends with no reply.
        val context = fragment.context ?: return
        if (permissionsHandler?.isGranted(PermissionManager.Permission.PHONE) == true) {
            requestPhoneNumber()
        } else {
            bridge?.let {
                // A false result ends the call without showing the sheet.
                if (!it.checkForBackgroundWork(WebAppMethod.GET_PHONE_NUMBER)) {
                    return
                }

                val info = BottomSheetInfo.BottomSheetInfoBuilder()
                    .setIconRes(DrawableIds.phone_icon)
                    .setDescription(context.getString(StringIds.phone_access_description))
                    .setTitle(context.getString(StringIds.phone_access_title))
                    .setPositiveButton(context.getString(StringIds.vk_apps_access_allow),
                        PhoneNumberAllowClickListener(this))
                    .setNegativeButton(context.getString(StringIds.vk_apps_access_disallow),
                        PhoneNumberDenyClickListener(this))
                    .setType(PhoneNumberCancelListener(this))
                    .build()
                ServiceLocator.dialogs().trackShortcut(info)

                analytics?.track("get_phone_number", "show")
            }
        }
    }
}
