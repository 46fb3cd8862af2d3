/*
 * Handles the open-contacts call by requesting READ_CONTACTS through PermissionHelper. The granted
 * and denied handlers both hold a reference back to this host.
 */
package app.access

import android.Manifest
import android.app.Activity
import androidx.fragment.app.Fragment
import permission.PermissionHelper
import res.StringIds

/**
 * The page's VKWebAppOpenContacts: once the contacts permission is granted the contact picker
 * opens (its result comes back to the browser screen under request code 21); a refusal answers
 * USER_DENIED.
 */
class ContactsHost(private val fragment: Fragment) : BaseAccessFeature() {

    override fun execute(response: String?) {
        PermissionHelper.requestPermission(
            fragment.activity,
            arrayOf(Manifest.permission.READ_CONTACTS),
            StringIds.permissionRequestTitle,
            StringIds.permissionRequestMessage,
            onGranted = ContactsPermissionRequest(this),
            onDenied = ContactsPermissionDeniedHandler(this)
        )
    }

    companion object {
        /**
         * Lets the handler classes reach the host's activity. requireActivity throws
         * IllegalStateException when the fragment is not attached.
         */
        @JvmStatic
        fun getActivity(owner: ContactsHost): Activity = owner.fragment.requireActivity()
    }
}
