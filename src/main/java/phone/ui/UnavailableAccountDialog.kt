/*
 * Shows a bottom sheet telling the user that the account for a phone number is unavailable. The
 * number appears in the message, and both buttons route their clicks to a PhoneInputPresenter
 * built for that number.
 */
package phone.ui

import android.content.Context
import android.content.DialogInterface
import app.auth.ui.ScreenTransitionHandler
import app.bottomsheet.BottomSheet
import app.ext.getDrawableCompat2
import app.ext.getThemeColor
import app.theme.ensureTheme
import listeners.OnButtonClickListener
import res.ResAttrs
import res.ResDrawables
import res.ResStrings

class UnavailableAccountDialog(
    private val phone: String,
    private val listener: ScreenTransitionHandler?
) {
    fun showUnavailableDialog(
        context: Context
    ) {
        val presenter = PhoneInputPresenter(phone)
        // mutate() gives this drawable its own state, so the tint does not change other uses of
        // the same resource; a null lookup skips tinting and passes null to setIcon.
        val drawable = context.getDrawableCompat2(ResDrawables.ic_unavailable_account)
            ?.also { it.mutate(); it.setTint(context.getThemeColor(ResAttrs.icon_tint_color)) }

        // Shared by both buttons. It dismisses the transition handler first; then BUTTON_POSITIVE
        // confirms the number and BUTTON_NEUTRAL clears it and reopens phone entry, while any
        // other value only dismisses.
        val listenerButton = OnButtonClickListener { which ->
            listener?.dismiss()
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> presenter.confirmPhone()
                DialogInterface.BUTTON_NEUTRAL -> presenter.cancelPhone()
            }
        }

        BottomSheet.Builder(context, listener)
            .ensureTheme()
            .setIcon(drawable)
            .setSubtitleRes2(ResStrings.unavailable_account_subtitle)
            .setNegativeButtonRes(ResStrings.unavailable_account_negative, listenerButton)
            .setMessage(context.getString(ResStrings.unavailable_account_message, phone))
            .setPositiveButtonRes(ResStrings.unavailable_account_positive, listenerButton)
            .show("UnavailableAccount")

    }

}
