/*
 * startSignUp writes the fields, the session and the incomplete data into the shared holder and
 * opens the first step. onStepDone picks the next step the holder still lacks, and when none is
 * left, runs the token exchange through the delegate. navigateTo maps each scope to a router call.
 * startSignUp has to run first, because onStepDone relies on the allowedFields and sessionToken it
 * writes.
 */
package app.auth2

import android.content.Context
import api.AuthApi2
import app.auth.request.AuthRequest
import auth.flow2.AuthHelper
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

    /**
     * Read again on every access.
     */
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
        // The order of screenOrder decides, not the order of signUpFields: with screenOrder [NAME,
        // BIRTHDAY] and fields that only BIRTHDAY's scopes contain, BIRTHDAY opens.
        val step = strategyInfo.screenOrder.firstOrNull { scope -> scope.scopes.any { it in signUpFields } }
        // Empty fields, or fields that no scope covers, open the phone step.
        navigateTo(step ?: AuthFlowRouter.RequestedScope.PHONE, authDelegate)
    }

    /**
     * After a filled step: the next step of the order that a field the sign-up still needs is
     * on; once none is left (the server made the user), the new user signs in with the session.
     */
    fun onStepDone(authDelegate: AuthActionsDelegate) {
        val holder = signUpDataHolder
        // completedFields is only read here; marking a field done happens elsewhere.
        val step = strategyInfo.screenOrder.firstOrNull { scope ->
            scope.scopes.any { it in holder.allowedFields && it !in holder.completedFields }
        }
        if (step != null) return navigateTo(step, authDelegate)
        // A missing session or phone is sent as an empty string.
        val request = AuthRequest.fromPhoneConfirmation(holder.sessionToken.orEmpty(), holder.phone.orEmpty(), false)
        authDelegate.runAuth(AuthHelper.createTokenExchangeTransform(authService, request, holder.metaInfo))
    }

    fun navigateTo(scope: AuthFlowRouter.RequestedScope, authDelegate: AuthActionsDelegate) {
        val holder = signUpDataHolder
        when (scope) {
            AuthFlowRouter.RequestedScope.PHONE ->
                signUpRouter.openEnterPhone(holder.phone, holder.country, holder.sessionToken, holder.metaInfo)
            // With FIRST_LAST_NAME allowed, separate first and last names are asked for; otherwise
            // a single full name.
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
