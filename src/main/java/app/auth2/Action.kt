package app.auth2

import android.net.Uri

/**
 * A reason to open the account restore page (AuthFlowRouter.onRestoreReason), with what the page
 * needs to know.
 */
sealed class Action {

    /**
     * The restore page on [host].
     */
    fun getUri(host: String): Uri = Uri.Builder()
        .scheme("https")
        .authority(host)
        .appendPath("restore")
        .apply { query().forEach { (key, value) -> if (value != null) appendQueryParameter(key, value) } }
        .build()

    /**
     * What the restore page is opened with.
     */
    fun restoreData(): String? = query().entries.firstOrNull { it.value != null }?.value

    protected abstract fun query(): Map<String, String?>

    /** The user forgot the password of a known login. */
    class Login(val login: String?, val sid: String?) : Action() {
        override fun query() = mapOf("login" to login, "sid" to sid)
    }

    class ForgotPassword(val login: String?, val source: String?) : Action() {
        override fun query() = mapOf("login" to login, "source" to source)
    }

    /** The owner of the phone must cancel the pending request first. */
    class CancelByOwner(val sid: String?, val phoneMask: String?) : Action() {
        override fun query() = mapOf("sid" to sid, "phone_mask" to phoneMask)
    }
}
