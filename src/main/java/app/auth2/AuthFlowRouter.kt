package app.auth2

import androidx.fragment.app.Fragment
import auth.AppCredentialsParcel
import auth.ProfileInfo
import auth.data.ExistingProfileScreenData
import auth.data.LibverifyScreenData
import auth.data.ValidationScreenData
import auth.flow2.AuthError
import authflow.ValidatePhoneData
import nu.BanInfo
import signup.BirthDate
import signup.SignUpField
import ui.countries.Country
import naming.RequiredNameType

/**
 * Navigation entry points of the authentication flow screens.
 */
interface AuthFlowRouter: AuthSessionManager {

    /**
     * Each constant lists the sign-up fields it covers; PHONE covers none, so a check against its
     * scopes never matches a field.
     */
    enum class RequestedScope(val scopes: Collection<SignUpField>) {
        PHONE(emptySet()),
        NAME(setOf(SignUpField.NAME, SignUpField.FIRST_LAST_NAME, SignUpField.AVATAR, SignUpField.GENDER)),
        BIRTHDAY(setOf(SignUpField.BIRTHDAY)),
        PASSWORD(setOf(SignUpField.PASSWORD));

        companion object
    }

    fun onProfileChosen(profileInfo: ProfileInfo, firstName: String, lastName: String)

    fun onScopeChanged(type: BirthDate?, isOptional: Boolean)

    fun onAuthError(error: AuthError)

    fun onPhoneEntered(phone: String?)

    fun openAuthSheet(requiredNameType: RequiredNameType, migrationCallback: Boolean, showNav: Boolean)

    fun openEnterCode(signUpValidationData: ValidationScreenData)

    fun openVerifyWithPassword(data: ValidationScreenData.EmailValidationData)

    fun openPhoneConfirm(signUpValidationData: ValidationScreenData)

    fun onPhoneValidation(validatePhoneData: ValidatePhoneData)

    fun onUserBanned(banInfo: BanInfo)

    /**
     * Opens the passport page of the answer.
     */
    fun onAuthResult(status: String?, profileInfo: AppCredentialsParcel?)

    fun onSupportRequired(supportReason: SupportReason)

    fun openExistingProfile(data: ExistingProfileScreenData)

    fun openEnterPassword(screenMode: Boolean)

    fun onRestoreReason(restoreReason: Action)

    fun setLoading(isLoading: Boolean)

    fun close()

    fun openUserInfo(signUpData: LibverifyScreenData.SignUpData)

    fun showFragment(fragment: Fragment, containerId: Int, addToBackStack: Boolean)

    /**
     * Returns whether the named screen may be shown now, given whether reordering is enabled.
     */
    fun canOpenScreen(isReorderEnabled: Boolean, screenName: String): Boolean

    /**
     * All arguments default to null, so callers may open the phone screen without a preset
     * country, number or metadata.
     */
    fun openEnterPhone(phone: String? = null, country: Country? = null, sid: String? = null, libverifyInfo: AuthPhoneResult? = null)

    /** The password step of a login (the sign-up entry opens it for an account with a password). */
    fun openPasswordScreen(data: app.auth.password.PasswordData)

    /** The first screen of the auth, the choice of the auth method. */
    fun openStartScreen(clearBackStack: Boolean)

    /** The login entry (a phone number or an email). */
    fun openLogin(clearBackStack: Boolean)

    /** A new sign-up, from its phone entry. */
    fun openSignUp()

    /**
     * A screen's Action goes to the restore page (onRestoreReason).
     */
    fun dispatch(action: Action) = onRestoreReason(action)

    /**
     * The user is not the owner of [profile] found for [login]: the flow goes back to entering a
     * phone, with how the sign-in started.
     */
    fun openNotMyAccount(profile: ProfileInfo, login: String, authMetaInfo: AuthPhoneResult) =
        openEnterPhone(libverifyInfo = authMetaInfo)

    fun navigate(destination: AuthDestination) = when (destination) {
        is AuthDestination.EnterPhone -> openEnterPhone(phone = destination.phone)
    }

    /**
     * The flow starts over at the phone entry.
     */
    fun restart() = openEnterPhone()
}
