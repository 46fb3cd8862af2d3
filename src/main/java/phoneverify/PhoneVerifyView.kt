/*
 * Phone entry view that can also ask the user for permissions.
 */
package phoneverify

import app.verify.PhoneEntryView

interface PhoneVerifyView : PhoneEntryView {
    fun requestPermissions(permissions: Array<String>, grantCallback: () -> Unit, denyCallback: () -> Unit)
}
