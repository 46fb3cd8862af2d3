/*
 * Answers an install-confirmation request by opening a full-screen, expanded, dismissible
 * validation screen built from the router info's users and auth meta info.
 */
package app.auth2

import androidx.fragment.app.FragmentActivity
import app.phone.verification.InstallValidator
import app.phone.verification.UsersRouterInfo
import app.util.AppLog
import validation.ValidationLauncher

/**
 * Показывает пользователю диалог подтверждения установки сервиса.
 */
class ExtraValidationInstaller(activity: FragmentActivity) : InstallValidator(activity) {

    override fun showConfirmation(info: UsersRouterInfo) {
        AppLog.logDebug("[ExtraValidation] install confirmation")

        // Shown through the activity's support fragment manager under the tag installService,
        // which identifies the fragment there.
        ValidationLauncher.Builder().setFullScreen(true).setExpandedOnShow(true).setDismissible(true)
            .setUsers(info.users)
            .setAuthMetaInfo(info.authMetaInfo)
            .show(activity.supportFragmentManager, "installService")
    }
}
