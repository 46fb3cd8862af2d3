package app.auth2

import android.content.Context
import api.AuthApi2
import signup.SignUpField
import signup.SignUpIncompleteFields
import superapp.bridge.superappApi
import naming.RequiredNameType

/**
 * The sign-up strategy: keeps what the server asks for in the holder and opens the steps in the
 * order of the strategy info.
 */
open class AuthFlow(
    protected val context: Context,
    val signUpDataHolder: SignUpDataHolder,
    val signUpRouter: AuthFlowRouter,
    protected val strategyInfo: StrategyInfo
) {

    val authService: AuthApi2
        get() = superappApi.auth

    /**
     * Starts sign-up for [signUpFields] in session [sid]: opens the first step of the order that
     * fills one of them, the phone step when none does.
     */
    fun startSignUp(
        signUpFields: List<SignUpField>,
        sid: String,
        incompleteData: SignUpIncompleteFields?,
        authDelegate: AuthActionsDelegate
    ) {
        signUpDataHolder.allowedFields = signUpFields
        signUpDataHolder.sessionToken = sid
        signUpDataHolder.verificationInfo = incompleteData
        val step = strategyInfo.screenOrder.firstOrNull { scope -> scope.scopes.any { it in signUpFields } }
        navigateTo(step ?: AuthFlowRouter.RequestedScope.PHONE, authDelegate)
    }

    fun navigateTo(scope: AuthFlowRouter.RequestedScope, authDelegate: AuthActionsDelegate) {
        val holder = signUpDataHolder
        when (scope) {
            AuthFlowRouter.RequestedScope.PHONE ->
                signUpRouter.openEnterPhone(holder.phone, holder.country, holder.sessionToken, holder.metaInfo)
            AuthFlowRouter.RequestedScope.NAME -> signUpRouter.openAuthSheet(
                if (SignUpField.FIRST_LAST_NAME in holder.allowedFields) RequiredNameType.FIRST_AND_LAST_NAME else RequiredNameType.FULL_NAME,
                true,
                false
            )
            AuthFlowRouter.RequestedScope.BIRTHDAY -> signUpRouter.onScopeChanged(null, false)
            AuthFlowRouter.RequestedScope.PASSWORD -> signUpRouter.openEnterPassword(false)
        }
    }
}
