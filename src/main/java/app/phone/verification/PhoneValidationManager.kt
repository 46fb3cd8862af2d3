/*
 * Starts a phone validation flow for an activity and returns a handle that ends it. Both entry
 * points go through startVerification, which builds a session, a presenter on the activity's
 * router and a view, then runs a one-shot action that either checks the phone afresh or handles a
 * known result. The session listens to AuthLib and disposes itself on failure, on error or, if
 * finishOnSuccess is set, on success. Disposing it dismisses its dialogs and unregisters the
 * listener.
 */
package app.phone.verification

import androidx.fragment.app.FragmentActivity
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.bottomsheet.BottomSheet
import app.ext.getThemeColor
import app.util.AppLog
import dialog.MessageDialog
import disposables.DisposableBag
import io.reactivex.rxjava3.disposables.Disposable as Subscription
import authlib.AuthLibBridge
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap
import resources.DialogStrings
import res.ResStrings
import resources.ThemeAttrs
import phonevalidation.ValidationPresenter
import phonevalidation.ValidationPresenterImpl
import phonevalidation.ValidationViewImpl
import superapp.bridge.ServiceLocator
import widget.withAppTheme
import android.app.Activity

/**
 * Runs phone validation flows for an activity.
 */
class PhoneValidationManager {

    companion object

    /**
     * Resumes from a known VerificationInfo. startAuth goes to handleResult and, by default, also
     * makes the session close on success.
     */
    fun verifyUserPhoneWithInfo(
        activity: FragmentActivity,
        info: VerificationInfo,
        startAuth: Boolean,
        finishOnSuccess: Boolean = startAuth,
        verifyMessage: CharSequence = activity.getString(ResStrings.confirmationSubtitle)
    ): Subscription {
        AppLog.logDebug("[PhoneValidationManager] verifyUserPhone, info=$info")
        return startVerification(
            activity,
            verifyMessage,
            finishOnSuccess,
            InfoVerifyAction(info, startAuth)
        )
    }

    /**
     * Starts a fresh check. By default, a flow that shows the phone also closes its session once
     * the phone is confirmed.
     */
    fun verifyUserPhoneWithAuth(
        activity: FragmentActivity,
        isAuth: Boolean,
        showPhone: Boolean,
        finishOnSuccess: Boolean = showPhone,
        verifyMessage: CharSequence = activity.getString(ResStrings.confirmationSubtitle),
        timeout: Long? = null
    ): Subscription {
        AppLog.logDebug("[PhoneValidationManager] verifyUserPhone, isAuth=$isAuth")
        return startVerification(
            activity,
            verifyMessage,
            finishOnSuccess,
            AuthVerifyAction(isAuth, timeout, showPhone)
        )
    }

    /**
     * The session is built first because the presenter takes its dialog bag and the view takes its
     * dialog action. The view is attached before verifyAction starts the flow.
     */
    private fun startVerification(
        activity: FragmentActivity,
        message: CharSequence,
        finishOnSuccess: Boolean,
        verifyAction: (ValidationPresenter) -> Unit): Subscription {
        val session = VerificationSession(WeakReference(activity), finishOnSuccess)
        val endAction = SessionEndAction(session)
        val router = AuthLibBridge.routerProvider(activity) as AuthRouter
        val presenter = ValidationPresenterImpl(router, session.dialogManager, endAction)
        presenter.attachView(
            ValidationViewImpl(
                activity,
                presenter,
                message,
                session.showDialogAction
            )
        )
        verifyAction(presenter)
        return session
    }

    private class AuthVerifyAction(
        private val isAuth: Boolean,
        private val timeout: Long?,
        private val showPhone: Boolean
    ) :
            (ValidationPresenter) -> Unit {
        override fun invoke(presenter: ValidationPresenter) {
            // The second argument is the checked app's id, which a timeout is not.
            presenter.validatePhone(isAuth, null, showPhone)
        }
    }

    private class InfoVerifyAction(
        private val info: VerificationInfo,
        private val isAuth: Boolean
    ) :
            (ValidationPresenter) -> Unit {
        override fun invoke(presenter: ValidationPresenter) {
            presenter.handleResult(info, isAuth)
        }
    }

    /**
     * The presenter's exit callback. Disposing first unregisters the session's listener; if
     * AuthLib still called that listener, dispose() would return at once.
     */
    private class SessionEndAction(private val session: VerificationSession) :
            (AuthExitReason) -> Unit {
        override fun invoke(reason: AuthExitReason) {
            session.dispose()
            AuthLib.notifyCallbacks(ReasonDispatchAction(reason))
        }
    }

    /**
     * Returned to the caller as the flow's Subscription. The activity is held weakly, and state
     * only moves forward: INITIALIZED, CLOSING, CLOSED.
     */
    private class VerificationSession(private val activity: WeakReference<Activity>,
                                      private val finishOnSuccess: Boolean) : Subscription {

        private companion object {
            private const val INITIALIZED = 0
            private const val CLOSING = 1
            private const val CLOSED = 2
        }

        val dialogManager = DisposableBag()
        /**
         * Weak keys let a dialog that is no longer referenced drop out of the set even if its
         * dismiss listener never ran.
         */
        private val dialogs = Collections.newSetFromMap<BottomSheet>(WeakHashMap(2))
        private var state = INITIALIZED

        private val sessionListener = object : AuthListener {
            override fun onFailure(reason: AuthExitReason) {
                dispose()
            }

            /** The phone is confirmed: a flow that finishes on success ends here. */
            override fun onNext() {
                if (finishOnSuccess) {
                    dispose()
                }
            }

            // An error always closes the session, and the error dialog appears only for flows that
            // finish on success. That dialog is not added to dialogs, so the dispose() below
            // leaves it open.
            override fun onError(result: RouterInfo) {
                if (finishOnSuccess) {
                    showPhoneErrorDialog()
                }
                dispose()
            }
        }

        /**
         * Runs after sessionListener is assigned, because Kotlin runs property initializers and
         * init blocks in source order.
         */
        init {
            AuthLib.addCallback(sessionListener)
        }

        val showDialogAction: (BottomSheet.Builder, String) -> Unit = { dialogBuilder, tag ->
            presentDialog(dialogBuilder, tag)
        }

        private fun presentDialog(dialogBuilder: BottomSheet.Builder, tag: String) {
            // Declared first so the dismiss listener can capture it. It is null until show()
            // returns, so a dismiss fired earlier removes nothing.
            var dialog: BottomSheet? = null

            dialogBuilder.setDismissListener {
                dialog?.let {
                    // while closing, dispose() clears the set itself
                    if (state != CLOSING) {
                        dialogs -= it
                    }
                }
            }

            dialog = dialogBuilder.show(tag)

            dialogs += dialog
        }

        private fun showPhoneErrorDialog() {
            val activity = activity.get() ?: return
            val ctx = activity.withAppTheme()
            MessageDialog.Builder(ctx, ServiceLocator.instance.linksBridge)
                .setTitle(ResStrings.resultDialogTitle)
                .setMessage(DialogStrings.resultDialogMessage)
                .setButtonColor(ctx.getThemeColor(ThemeAttrs.buttonColor))
                .show()
        }

        @Synchronized
        override fun isDisposed(): Boolean = state == CLOSED

        @Synchronized
        override fun dispose() {
            // Only the first call does any work. Both methods lock on the session, so a concurrent
            // call waits and then returns.
            if (state != INITIALIZED) return
            // CLOSING stops dismiss listeners from removing entries while the loop below iterates
            // the set.
            state = CLOSING
            try {
                dialogManager.dispose()
                dialogs.forEach { it.dismissAllowingStateLoss() }
                dialogs.clear()
                AuthLib.removeCallback(sessionListener)
            } finally {
                // Set in finally so that a throwing step still leaves the session CLOSED:
                // isDisposed() reports true, and later calls do not retry.
                state = CLOSED
            }
        }

    }

}
