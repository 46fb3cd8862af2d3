/*
 * Starts a phone-number hint request and pulls the picked number from a result Intent.
 */
package app.auth2

import android.content.Intent

interface PhoneHintProvider {

    fun requestPhoneHint(requestCode: Int, phoneSelectListener: (String) -> Unit)

    fun parsePhoneHint(data: Intent): String?
}
