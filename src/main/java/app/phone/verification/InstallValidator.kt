/*
 * Subclasses decide how the confirmation is shown, using the activity that the base class keeps.
 */
package app.phone.verification

import androidx.fragment.app.FragmentActivity

/**
 * Asks the user of [activity] to confirm the accounts found for a phone before a service is set
 * up for one of them.
 */
abstract class InstallValidator(protected val activity: FragmentActivity) {
    abstract fun showConfirmation(info: UsersRouterInfo)
}
