/*
 * Runs the OAuth round trip on two flags and the lifecycle callbacks. A start intent opens the
 * page once and sets authStarted, which survives recreation through the saved state; any other
 * intent is taken as the redirect. Once the page covers this activity, onStop arms awaitingAnswer.
 * A redirect through onNewIntent finishes with RESULT_OK first. A resume with the flag still armed
 * means the user came back without an answer, so the activity cancels.
 */
package base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Round trip through an outside OAuth page: started with the page's URI, the activity opens it
 * ([onHandleOauthUri]); the page redirects back to it with the answer in the URI, which
 * [onBuildOauthIntent] turns into the result. Coming back without an answer cancels.
 */
abstract class BaseOauthActivity : Activity() {

    /**
     * Becomes true once onHandleOauthUri accepted the page. It is saved and restored so that a
     * recreated activity does not open the page a second time.
     */
    private var authStarted = false

    /** Set once the page has the foreground; its redirect arrives (onNewIntent) before the next resume. */
    private var awaitingAnswer = false

    protected abstract fun shouldStartAuth(intent: Intent?): Boolean

    protected abstract fun onHandleOauthUri(oauthUri: Uri): Boolean

    protected abstract fun onBuildOauthIntent(uri: Uri): Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authStarted = savedInstanceState?.getBoolean(KEY_AUTH_STARTED) ?: false
        // After recreation with the page already started, the next resume without a redirect
        // cancels.
        awaitingAnswer = authStarted
        if (authStarted) return
        if (shouldStartAuth(intent)) {
            val uri = intent?.data
            // A missing URI or a refusing handler finishes at once with RESULT_CANCELED.
            authStarted = uri != null && onHandleOauthUri(uri)
            if (!authStarted) finishWith(Activity.RESULT_CANCELED, null)
        } else {
            // Covers a launch that carries the redirect itself instead of a start request: the
            // intent data is the answer.
            handleRedirect(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleRedirect(intent)
    }

    override fun onResume() {
        super.onResume()
        // The isFinishing check skips the cancel once a redirect has already set RESULT_OK and
        // finished.
        if (awaitingAnswer && !isFinishing) finishWith(Activity.RESULT_CANCELED, null)
    }

    override fun onStop() {
        super.onStop()
        // Arms the cancel check only when the page was started and this activity has left the
        // screen.
        awaitingAnswer = authStarted
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_AUTH_STARTED, authStarted)
    }

    private fun handleRedirect(intent: Intent?) {
        val uri = intent?.data
        if (uri != null) {
            // Any URI counts as an answer; onBuildOauthIntent decides what it means.
            finishWith(Activity.RESULT_OK, onBuildOauthIntent(uri))
        } else {
            finishWith(Activity.RESULT_CANCELED, null)
        }
    }

    private fun finishWith(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    private companion object {
        const val KEY_AUTH_STARTED = "oauth_started"
    }
}
