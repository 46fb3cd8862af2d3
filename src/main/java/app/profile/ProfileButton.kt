/*
 * Puts a button under a centred progress spinner and hands clicks and window attach/detach to
 * ProfilePresenter. The presenter calls back through the ProfileView methods here to show the
 * user, the loading state, errors or a silent user. It is resumed on attach and paused on detach,
 * so it only works while the view is on screen.
 */
package app.profile

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.ext.findActivity
import jalsavel.AuthInfoItem
import res.R

/**
 * The one-tap "continue as" button: offers the first cached silent account and continues with it
 * on a tap (ProfilePresenter). A user the kit does not sign in itself goes to [onSilentUser].
 */
class ProfileButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ProfileView {

    private val button = Button(context)
    private val progress = ProgressBar(context)
    /**
     * Created after button and progress, so both exist by the time the presenter first calls back.
     */
    private val presenter = ProfilePresenter(this)

    var onSilentUser: ((AuthInfoItem?) -> Unit)? = null

    init {
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        progress.visibility = GONE
        button.setText(R.string.continue_action)
        button.setOnClickListener { presenter.onContinue() }
    }

    /**
     * The view must sit in a FragmentActivity; any other host makes the cast throw.
     */
    override val activity: FragmentActivity
        get() = context.findActivity() as FragmentActivity

    fun setRetryEnabled(retryEnabled: Boolean) = presenter.setRetryEnabled(retryEnabled)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.onResume()
    }

    override fun onDetachedFromWindow() {
        // Pauses the presenter before the view leaves the window, mirroring onAttachedToWindow,
        // which resumes it after super.
        presenter.onPause()
        super.onDetachedFromWindow()
    }

    override fun setLoading(isLoading: Boolean) {
        progress.visibility = if (isLoading) VISIBLE else GONE
        // Disabling the button while loading keeps a second tap from starting another continue.
        button.isEnabled = !isLoading
    }

    override fun showUser(user: AuthInfoItem?) {
        // With no user the plain continue label comes back. A user with no first name gets the
        // "continue as" text with an empty name.
        button.text = if (user == null) context.getString(R.string.continue_action)
        else context.getString(R.string.continue_as, user.firstName.orEmpty())
    }

    override fun showSilentUser(user: AuthInfoItem?) {
        onSilentUser?.invoke(user)
    }

    override fun showError(string: String) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
    }
}
