/*
 * Opens the system contact picker (ACTION_PICK over the contacts URI) from the host's activity,
 * posting the launch to the UI thread so the call can come from any thread.
 */
package app.access

import android.content.Intent
import android.provider.ContactsContract
import app.util.MainThread

class ContactsPermissionRequest(private val owner: ContactsHost) : Function0<kotlin.Unit> {
    override fun invoke() {
        MainThread.runOnUiThread {
            val action = Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI)
            val activity = ContactsHost.getActivity(owner)
            // Android delivers the chosen contact to the activity's onActivityResult under this
            // request code 21.
            activity.startActivityForResult(action, 21)
        }
    }
}
