/*
 * Runs the contact-picking round trip for the page's OPEN_CONTACTS call. attach launches the
 * system picker from a fragment; the fragment's result handling must then call handleResult with
 * the returned contact URI, or cancel when nothing came back. Both paths end in exactly one reply
 * through the AdController.
 */
package app.superapp.browser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.fragment.app.Fragment
import app.access2.WebAppMethod
import app.ads.AdController
import events.AdEventData.BridgeErrorCode
import org.json.JSONObject

/**
 * The contact a page asks for: [attach] opens the contact picker (request code 21), [handleResult]
 * sends the picked contact's name and phone to the page, [cancel] tells the page none was picked.
 */
class ResultHandler(private val browser: AdController) {

    fun attach(fragment: Fragment) {
        fragment.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE)
    }

    fun handleResult(activity: Activity, contact: Uri) {
        val resolver = activity.contentResolver
        // A null cursor or an empty one yields no contact, which goes out as cancel("Not found").
        val found = resolver.query(contact, null, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            val id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
            val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
            // Phone numbers are in a separate table, looked up by the contact's _ID. Only the
            // first number is used; none gives null.
            val phone = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
                arrayOf(id),
                null
            )?.use { if (it.moveToFirst()) it.getString(0) else null }
            // org.json drops a key put with a null value, so a contact without a phone is sent
            // with its name alone.
            JSONObject().put("name", name).put("phone", phone)
        }
        if (found != null) browser.sendSuccessEvent(WebAppMethod.OPEN_CONTACTS, found) else cancel("Not found")
    }

    fun cancel(reason: String) {
        browser.sendFailureEventWithParams(WebAppMethod.OPEN_CONTACTS, BridgeErrorCode.USER_DENIED, "error_description" to reason)
    }

    companion object {
        private const val REQUEST_CODE = 21
    }
}
