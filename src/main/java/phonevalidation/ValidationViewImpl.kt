/*
 * Android side of phone validation. The bind methods wrap Rx requests in a progress sheet from the
 * host bridge. Errors appear as a toast or as a one-button popup. showValidationDialog builds a
 * bottom sheet whose buttons and cancel action all call back into the presenter. Required
 * confirmations get a stricter sheet setup than optional ones, and the finished builder goes to
 * modalDialogsShower with a tag.
 */
package phonevalidation

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import app.auth.PhoneFormatter
import app.auth.ui.ScreenTransitionHandler
import app.bottomsheet.BottomSheet
import listeners.OnButtonClickListener as ButtonClickListener
import sheettheme.applyTheme
import app.ui.util.withDialog
import app.ui.util.withDialogSingle
import app.webapp.Popup
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import res.ResColors
import res.ResDrawables
import res.ResStrings
import stats.AuthSupportType
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge
import ui.progress.ProgressDialog2

internal class ValidationViewImpl(
    private val activity: Activity,
    private val presenter: ValidationPresenter,
    private val verifyMessage: CharSequence,
    private val modalDialogsShower: (BottomSheet.Builder, String) -> Unit,
) : ValidationView {
    /**
     * Both bind methods use this provider, so Single and Observable requests get their progress
     * sheet the same way, for this view's activity.
     */
    private val activityToDialogs: (Activity) -> ProgressDialog2 = { activity ->
        ServiceLocator.getHostBridge().getSheetView(activity, true)
    }

    override fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun <T : Any> bindSingle(single: Single<T>): Single<T> {
        return single.withDialogSingle(activity, dialogProvider = activityToDialogs)
    }

    override fun showErrorDialog(message: String) {
        val dialog = Popup.Dialog(
            title = activity.getString(ResStrings.vk_auth_error),
            message = message,
            positive = Popup.Action(activity.getString(ResStrings.vk_ok)),
        )
        ServiceLocator.getHostBridge().showActivityActionMenu(activity, dialog, object : SuperappHostBridge.MenuDismissListener {
            // The action is ignored, so OK only closes the popup.
            override fun onMenuAction(data: Popup.Action) {}
        })
    }

    override fun showValidationDialog(negativeButtonText: String, metaInfo: ValidationDialogMetaInfo) {
        // One handler serves all three buttons, so onDialogButtonClick can dismiss it and route by
        // the button id.
        val eventDelegate = ScreenTransitionHandler(AuthSupportType.VERIFICATION_ASK_NUMBER, false)
        val buttonClickListener = ButtonClickListener { which ->
            onDialogButtonClick(
                eventDelegate,
                metaInfo,
                which
            )
        }
        val phone = PhoneFormatter.format(metaInfo.phoneMask)
        var dialog = BottomSheet.Builder(activity, eventDelegate)
            .let(::applyTheme)
            .setIconRes(ResDrawables.ICON, ResColors.ACCENT)
            .setSubtitle2(activity.getString(ResStrings.validation_subtitle, phone))
            .setMessage(this.verifyMessage)
            // The builder's setNegativeButton slot answers BUTTON_NEUTRAL, its setTitle(text, listener) slot BUTTON_NEGATIVE.
            .setNegativeButtonRes(ResStrings.validation_neutral, buttonClickListener)
            .setPositiveButtonRes(ResStrings.validation_positive, buttonClickListener)
            .setTitle(negativeButtonText, buttonClickListener)
            .setDraggable(false)
            .setCollapsible(true)
            .setCancelListener {
                presenter.cancelValidation(metaInfo)
            }

        // Required dialogs get an all-caps title, no animation, and no fit-to-contents; optional
        // dialogs keep the builder's settings.
        if (!metaInfo.optional) {
            dialog = dialog
                .setTitleAllCaps()
                .setAnimated(false)
                .setFitToContents(false)
        }
        // The tag tells the shower whether this was an optional or a required confirmation.
        modalDialogsShower(dialog, if (metaInfo.optional) "optionalConfirmation" else "requiredConfirmation")
    }

    override fun <T : Any> bindObservable(observable: Observable<T>): Observable<T> {
        return observable.withDialog(activity, dialogProvider = activityToDialogs)
    }

    private fun onDialogButtonClick(eventDelegate: ScreenTransitionHandler, metaInfo: ValidationDialogMetaInfo, which: Int) {
        // Dismisses before routing, so the sheet closes whatever the choice; an id not listed
        // below only dismisses.
        eventDelegate.dismiss()
        // With the slot mapping above, the validation_neutral button confirms with the sid, the
        // negativeButtonText button declines, and the validation_positive button validates with
        // the phone.
        when (which) {
            DialogInterface.BUTTON_NEUTRAL -> presenter.confirmWithSid(metaInfo)
            DialogInterface.BUTTON_NEGATIVE -> presenter.declineValidation(metaInfo)
            DialogInterface.BUTTON_POSITIVE -> presenter.validateWithPhone(metaInfo)
        }
    }

    companion object
}
