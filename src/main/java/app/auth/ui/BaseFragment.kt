/*
 * The presenter is created in onCreate, before any view callback, and onViewCreated looks up the
 * continue button. onDestroyView drops the dialog and the button, and onDestroy passes the end on
 * to the presenter. Errors become dialogs or toasts through the AuthView methods. Only one dialog
 * reference is kept, so a new dialog replaces the reference, and unless singleTask blocks it, the
 * earlier dialog stays on screen.
 */
package app.auth.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.auth.VkErrorMapper
import res.R
import stats.AuthSupportType

/**
 * Base of the auth screens: creates the presenter, finds the next button and shows the errors,
 * toasts and dialogs of [AuthView].
 */
abstract class BaseFragment<P : AuthPresenter<*>> : Fragment(), AuthView {

    /**
     * The getter is renamed so it does not clash with getPresenter() on the JVM.
     */
    @get:JvmName("presenterValue")
    lateinit var presenter: P
        private set

    fun getPresenter(): P = presenter

    /**
     * Null when the layout has no continue_btn, and null again after onDestroyView.
     */
    protected var nextButton: View? = null
        private set

    /** The next button when it is the kit's loading button (R.id.continue_btn). */
    protected fun getContinueButton(): com.vk.auth.ui.VkLoadingButton? = nextButton as? com.vk.auth.ui.VkLoadingButton

    /**
     * Set only through setScrollView, and read only through getScrollView.
     */
    private var scrollView: NestedScrollView? = null

    /**
     * Only the last dialog is remembered; onDestroyView dismisses it so it does not outlive the
     * view.
     */
    private var dialog: AlertDialog? = null

    /**
     * The theme colour of the screen.
     */
    protected open val themeColor: Int
        get() = 0

    protected abstract fun createPresenter(savedInstanceState: Bundle?): P

    /**
     * The screen reported to the auth statistics.
     */
    open fun getAnalyticsScreen(): AuthSupportType? = getSignUpType()

    open fun getSignUpType(): AuthSupportType? = getAuthStartSource()

    /** The screen that starts the auth, as the account chooser names itself. */
    open fun getAuthStartSource(): AuthSupportType? = null

    /**
     * Screens that lock their inputs while a request runs override this.
     */
    open fun showProgress(isProgress: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null on the first creation and is passed on as it is.
        presenter = createPresenter(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nextButton = view.findViewById(R.id.continue_btn)
    }

    override fun onDestroyView() {
        dialog?.dismiss()
        dialog = null
        nextButton = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter's subscriptions are disposed before the fragment finishes destroying.
        presenter.onDestroy()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        // The presenter returns true to consume the result; anything else gets the default
        // handling.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    protected fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?, @LayoutRes layoutRes: Int): View =
        inflater.inflate(layoutRes, container, false)

    protected fun setScrollView(scrollView: NestedScrollView?) {
        this.scrollView = scrollView
    }

    protected fun getScrollView(): NestedScrollView? = scrollView

    protected fun activityOrNull(): Activity? = activity

    override fun showError(message: String) {
        // Not singleTask and with no negative button, so each error opens its own dialog with a
        // single OK.
        showDialog(getString(R.string.vk_auth_error), message, getString(android.R.string.ok))
    }

    override fun showCommonError(error: VkErrorMapper.VkError) {
        if (error.isToast) showToast(error.text) else showError(error.text)
    }

    override fun showToast(message: String) {
        // requireContext throws when the fragment is not attached.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    override fun showDialog(
        title: String,
        message: String,
        positiveButton: String,
        negativeButton: String?,
        singleTask: Boolean,
        onPositive: () -> Unit,
        onNegative: () -> Unit
    ) {
        // Blocks only while the remembered dialog is still showing; a dismissed one does not
        // block.
        if (singleTask && dialog?.isShowing == true) return
        // The reference is replaced without dismissing the earlier dialog.
        dialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton) { _, _ -> onPositive() }
            .apply { if (negativeButton != null) setNegativeButton(negativeButton) { _, _ -> onNegative() } }
            .show()
    }
}
