package superapp.bridge

import android.app.Activity
import ui.progress.ProgressDialog2
import ui.progress.ProgressDialogWrapper

/**
 * UI pieces the host makes for the kit: progress dialogs and the snackbar style.
 */
interface UiFactory {

    /** A progress dialog on [activity]: the kit's own, unless the host makes one. */
    fun createProgressView(activity: Activity, cancelable: Boolean): ProgressDialog2 =
        ProgressDialogWrapper(activity, cancelable = cancelable)

    /** The style resource of the kit's snackbars; 0 for the default style. */
    fun getSnackbarStyle(): Int = 0

    /** Hides the progress the host shows while a bridge method runs. */
    fun hideProgress() = Unit
}
