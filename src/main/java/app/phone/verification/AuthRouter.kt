/*
 * Extends the validation router with screens for registration, account choice, bans, security
 * checks and passport, each opened with its own data.
 */
package app.phone.verification

import auth.data.EmailRequiredData
import oauth.OAuthInfo

interface AuthRouter : ValidationRouter {
    fun openRegistration(data: EmailRequiredData)
    fun openUsersList(users: UsersRouterInfo)
    fun openBanScreen(banInfo: BanRouterInfo)
    fun openSecurityCheck(info: OAuthInfo)
    override fun openConfirmation(outcome: VerificationOutcome)
    fun openPassport(info: PassportRouterInfo)
}
