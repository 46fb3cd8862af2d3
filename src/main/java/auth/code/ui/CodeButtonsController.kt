/*
 * Drives the bottom controls of a code-entry screen: the continue button, a retry button, an info
 * line with a countdown, and a login-by-password button. Every public call copies the current
 * ButtonContainerState with one field changed and passes it to applyState, which pushes the whole
 * state onto the views. applyState compares the new state with the stored one before replacing it,
 * so the ConstraintSet is rebuilt only when password-login visibility flips.
 */
package auth.code.ui

import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.ext.gone
import androidx.core.view.isVisible
import app.ext.show
import app.verify.CodeState
import authui.R
import com.vk.auth.ui.VkLoadingButton
import device.DimensionUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

/**
 * restoreTarget decides, for an idle code state, whether the retry button triggers
 * restoreClickListener or resendClickListener.
 */
internal class CodeButtonsController(
    private val container: ConstraintLayout,
    private val restoreClickListener: View.OnClickListener,
    private val resendClickListener: View.OnClickListener,
    loginByPasswordClickListener: View.OnClickListener,
    private val restoreTarget: String?
) {

    private val retryButton: TextView = container.findViewById(R.id.retry_button)
    private val infoText: TextView = container.findViewById(R.id.info_text)

    private val continueButton: VkLoadingButton = container.findViewById(R.id.continue_btn)
    private val loginByPasswordButton: View = container.findViewById(R.id.login_by_password)

    private val resources: Resources = container.getResources()
    /**
     * Last applied state. Public methods build on it with copy, so fields not named in a call keep
     * their earlier values.
     */
    private var buttonState: ButtonContainerState = ButtonContainerState()

    init {
        // Pushes the defaults onto the views. Because buttonState already holds the same defaults,
        // the constraint rebuild is skipped here.
        applyState(ButtonContainerState())
        loginByPasswordButton.setOnClickListener(loginByPasswordClickListener)
    }

    fun disableContinue() {
        applyState(buttonState.copy(isContinueEnable = false))
    }

    fun showLoginByPassword() {
        applyState(buttonState.copy(isLoginByPasswordVisible = true))
    }

    fun enableContinue() {
        applyState(buttonState.copy(isContinueEnable = true))
    }

    fun setCodeState(codeState: CodeState) {
        // Retry is visible for ResendState and an expired code; any other state shows the info text instead.
        applyState(buttonState.copy(codeState = codeState, isRetryVisible = codeState is CodeState.ResendState || codeState is CodeState.ExpiredState))
    }

    private fun applyState(state: ButtonContainerState) {
        continueButton.isEnabled = state.isContinueEnable

        // With no code state yet, the retry text, its listener and the info text are left
        // untouched, and only the flags below apply.
        state.codeState?.let { codeState ->
            when (codeState) {
                is CodeState.IdleState -> {
                    retryButton.setText(R.string.vk_restore_access)
                    // An idle state offers restore when restoreTarget is neither null nor empty,
                    // and falls back to resend otherwise.
                    val tag = if (!restoreTarget.isNullOrEmpty()) restoreClickListener else resendClickListener
                    retryButton.setOnClickListener(tag)
                }

                is CodeState.RetryState,
                is CodeState.WaitState,
                is CodeState.StartState,
                is CodeState.ExpiredState -> {
                    retryButton.setText(R.string.vk_auth_resend_code_top)
                    retryButton.setOnClickListener(resendClickListener)
                }

                is CodeState.LimitState -> {
                    retryButton.setText(R.string.vk_auth_confirm_via_sms)
                    retryButton.setOnClickListener(resendClickListener)
                }

                else -> Unit
            }

            if (codeState is CodeState.TimedState) {
                // Time left until startTime + timeoutMillis, floored at zero. For example, start
                // 10000, timeout 60000 and now 25000 give 45000 ms, shown as 0:45, and after the
                // deadline it shows 0:00. It is read once per call, so the text only counts down
                // when a new state is applied.
                val leftMillis = max(0L, (codeState.startTime + codeState.timeoutMillis) - System.currentTimeMillis())
                // Formatting the millisecond count as a date in UTC keeps the device zone offset
                // out of the minutes and seconds.
                val time = SimpleDateFormat("m:ss", Locale.getDefault())
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .format(Date(leftMillis))

                // Retry states use the bottom resend string with the time. Other timed states
                // combine the confirm-via-sms title and the time in the prefix string.
                val infoTextValue = if (codeState is CodeState.RetryState) {
                    resources.getString(R.string.vk_auth_resend_code_bottom, time)
                } else {
                    val codeSendTitle = resources.getString(R.string.vk_auth_confirm_via_sms)
                    resources.getString(R.string.vk_auth_resend_code_prefix, codeSendTitle, time)
                }
                infoText.text = infoTextValue
            }
        }

        loginByPasswordButton.isVisible = state.isLoginByPasswordVisible
        // Retry and info text are exclusive, so exactly one of them is shown.
        if (state.isRetryVisible) {
            retryButton.show()
            infoText.gone()
        } else {
            retryButton.gone()
            infoText.show()
        }

        // Re-anchor the buttons vertically when the password login button appears or disappears
        if (buttonState.isLoginByPasswordVisible != state.isLoginByPasswordVisible) {
            // Starts from the layout's current constraints and drops the top (3) and bottom (4)
            // anchors of the continue button, info text and retry button. It then reconnects them
            // with a 12 dp margin.
            ConstraintSet().run {
                clone(container)
                listOf(R.id.continue_btn, R.id.info_text, R.id.retry_button)
                    .forEach { id ->
                        clear(id, 3)
                        clear(id, 4)
                    }
                val topMargin = DimensionUtils.dpToPx(12)
                // With password login shown, continue sits between button_use_password_container
                // and login_by_password, and info and retry hang below the logo. Without it,
                // continue sits below the logo and above supported_auth_types_container, while
                // info and retry rest on top of login_by_password.
                if (state.isLoginByPasswordVisible) {
                    connect(R.id.continue_btn, 3, R.id.button_use_password_container, 4, topMargin)
                    connect(R.id.continue_btn, 4, R.id.login_by_password, 3, topMargin)
                    connect(R.id.info_text, 3, R.id.image_logo_container, 4, topMargin)
                    connect(R.id.retry_button, 3, R.id.image_logo_container, 4, topMargin)
                } else {
                    connect(R.id.continue_btn, 3, R.id.image_logo_container, 4, topMargin)
                    connect(R.id.continue_btn, 4, R.id.supported_auth_types_container, 3, topMargin)
                    connect(R.id.info_text, 4, R.id.login_by_password, 3, topMargin)
                    connect(R.id.retry_button, 4, R.id.login_by_password, 3, topMargin)
                }
                applyTo(container)
            }
        }

        // Stored last, because the visibility comparison above needs the previous state.
        buttonState = state
    }

    /**
     * Snapshot of everything applyState renders. The defaults mean no code state, retry hidden,
     * continue disabled and password login hidden.
     */
    private data class ButtonContainerState(
        val codeState: CodeState? = null,
        val isRetryVisible: Boolean = false,
        val isContinueEnable: Boolean = false,
        val isLoginByPasswordVisible: Boolean = false
    )

    companion object
}
