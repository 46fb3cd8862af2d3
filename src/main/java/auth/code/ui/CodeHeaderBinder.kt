/*
 * Sets the title and two subtitles of the code-entry header for each code state. Each branch
 * writes only the views it names, so text set by an earlier state stays. The masked-call, start
 * and wait states keep the previous title, and the expired state shows the second subtitle with
 * whatever text it last had. States not listed change nothing.
 */
package auth.code.ui

import android.view.View
import android.widget.TextView
import app.auth.PhoneFormatter
import app.ext.gone
import app.ext.show
import app.verify.CodeState
import authui.R

internal class CodeHeaderBinder(
    view: View,
    private val phoneMask: String
) {
    private val titleView: TextView = view.findViewById(R.id.title)
    private val firstSubtitleView: TextView = view.findViewById(R.id.first_subtitle)
    private val secondSubtitleView: TextView = view.findViewById(R.id.second_subtitle)
    private val resources = view.context.resources

    fun bindCodeState(codeState: CodeState) {
        when (codeState) {
            is CodeState.IdleState -> {
                titleView.setText(R.string.vk_enter_code_title)
                firstSubtitleView.setText(R.string.vk_send_sms_code_subtitle)
                secondSubtitleView.gone()
            }

            is CodeState.LimitState -> {
                // For the limit state, the digit count picks the plural form, and a word from
                // vk_render_digits fills it in. Index 0, 1 or 2 is used for 4, 5 or 6 digits, so 6
                // digits takes the third entry. Any other count passes an empty argument.
                val pluralDigits = resources.getQuantityString(
                    R.plurals.vk_code_require_digits,
                    codeState.digits,
                    *arrayOf(
                        resources.getStringArray(R.array.vk_render_digits).let { digits ->
                            when (codeState.digits) {
                                4 -> digits[0]
                                5 -> digits[1]
                                6 -> digits[2]
                                else -> ""
                            }
                        }
                    )
                )

                titleView.text = pluralDigits
                firstSubtitleView.setText(R.string.vk_send_by_sms_title)
                secondSubtitleView.gone()
            }

            is CodeState.MaskedCallState -> {
                firstSubtitleView.setText(R.string.vk_send_by_call_title)
                secondSubtitleView.show()
                // Dashes become spaces and each X becomes a bullet, so XXX-XX-12 turns into ••• ••
                // 12.
                secondSubtitleView.text = codeState.callerPhoneMask
                    .replace('-', ' ')
                    .replace('X', '•')
            }

            is CodeState.RetryState -> {
                titleView.setText(R.string.vk_enter_code)
                // A code was sent (at the start or on a resend) to the phone or address below
                firstSubtitleView.setText(R.string.vk_send_code_sent_singular)
                secondSubtitleView.show()
                // Formats the phoneMask fixed at construction, so the start and retry states show
                // the same number.
                secondSubtitleView.text = PhoneFormatter.format(phoneMask)
            }

            is CodeState.ExpiredState -> {
                titleView.setText(R.string.vk_enter_code)
                firstSubtitleView.setText(R.string.vk_auth_code_expired_title)
                secondSubtitleView.show()
            }

            is CodeState.StartState -> {
                firstSubtitleView.setText(R.string.vk_send_code_sent_singular)
                secondSubtitleView.show()
                secondSubtitleView.text = PhoneFormatter.format(phoneMask)
            }

            is CodeState.WaitState -> {
                // While sending, only the first subtitle changes and the number line is hidden.
                firstSubtitleView.setText(R.string.vk_sending)
                secondSubtitleView.gone()
            }

            else -> Unit
        }
    }
}
