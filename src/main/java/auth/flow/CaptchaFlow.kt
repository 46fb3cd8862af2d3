/*
 * Shows the captcha page in a WebView inside an AlertDialog and reports exactly one of two
 * outcomes. OK retries the sign-in. Any other close maps a CaptchaException to an error for
 * onDismiss.
 */
package auth.flow

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import app.auth.VkErrorMapper
import app.auth2.AuthPhoneResult
import autherrors.CaptchaException
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The captcha the server asked for during a sign-in: its page in a dialog. Done after solving it
 * runs [onRetryAction] (the sign-in is tried again); closing it otherwise hands [onDismiss] the
 * error to show.
 */
internal class CaptchaFlow(
    private val activity: Activity,
    private val authMetaInfo: AuthPhoneResult,
    private val onDismiss: (VkErrorMapper.VkError) -> Unit,
    private val onRetryAction: () -> Unit
) {

    /** Shows the captcha page at [redirectUri]; the dialog closes with [disposables]. */
    @SuppressLint("SetJavaScriptEnabled")
    fun start(sid: String, redirectUri: String, disposables: CompositeDisposable) {
        val page = WebView(activity).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps the page's own navigation inside this WebView instead of
            // handing links to another app.
            webViewClient = WebViewClient()
            loadUrl(redirectUri)
        }
        var retried = false
        val dialog = AlertDialog.Builder(activity)
            .setView(page)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                retried = true
                onRetryAction()
            }
            .setOnDismissListener {
                // The dismiss listener also runs after OK closes the dialog, so retried stops a
                // retry from being reported as an error as well.
                if (!retried) onDismiss(VkErrorMapper.toVkError(activity, CaptchaException(sid, redirectUri)))
            }
            .show()
        // Disposing the composite closes the dialog, which then reports through the dismiss
        // listener unless OK was pressed.
        disposables.add(Disposable.fromAction { dialog.dismiss() })
    }
}
