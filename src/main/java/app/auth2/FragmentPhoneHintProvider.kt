/*
 * Asks Google Play services for a phone-number hint picker and launches it from the fragment under
 * requestCode. The result comes back through the fragment's activity-result path, where
 * parsePhoneHint reads it. phoneSelectListener is not called in this class.
 */
package app.auth2

import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import app.util.AppLog

class FragmentPhoneHintProvider(private val fragment: Fragment) : PhoneHintProvider {

    override fun requestPhoneHint(requestCode: Int, phoneSelectListener: (String) -> Unit) {
        val client = CredentialsOptions.Builder().build()
        val builder = Credentials.getClient(fragment.requireActivity(), client)
        val request = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
        val intent = builder.getHintPickerIntent(request)

        try {
            // A launch failure is only logged, so no result arrives.
            fragment.startIntentSenderForResult(intent.intentSender, requestCode, null, 0, 0, 0, null)
        } catch (e: Throwable) {
            AppLog.logException(e)
        }
    }

    /**
     * With a phone-number hint request the credential id is the chosen number, and this returns
     * null when the extra is missing.
     */
    override fun parsePhoneHint(data: Intent): String? =
        data.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")?.id
}
