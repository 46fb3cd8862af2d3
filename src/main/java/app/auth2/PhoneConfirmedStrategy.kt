/*
 * Routes the outcome of a confirmed phone number to the next auth step. handlePhoneConfirmed gets
 * a PhoneConfirmedHandler from the companion create, chosen by the server's nextStep. It runs
 * execute when isAlreadyConfirmed holds and proceed otherwise. The handlers share protected steps:
 * open the existing-profile screen, start sign-up, run a token exchange through the delegate, or
 * send the flow back to the PHONE step. All of these steps read from the PhoneConfirmedInfo and
 * from the strategy's data holder and router.
 */
package app.auth2

import android.content.Context

import auth.flow2.AuthHelper

import auth.ConfirmResponse

import auth.data.ExistingProfileScreenData

import app.auth.request.AuthRequest

open class PhoneConfirmedStrategy(
    context: Context,
    signUpDataHolder: SignUpDataHolder,
    signUpRouter: AuthFlowRouter,
    strategyInfo: StrategyInfo,
) : AuthFlow(context, signUpDataHolder, signUpRouter, strategyInfo) {

    /**
     * Example: SHOW_WITH_PASSWORD with a null profile goes back to the PHONE step, while with a
     * profile it opens the existing-profile screen with askPassword true; REGISTRATION always
     * executes.
     */
    fun handlePhoneConfirmed(
        phoneConfirmedInfo: PhoneConfirmedInfo,
    ) {
        val phoneConfirmedHandler = PhoneConfirmedHandler.create(phoneConfirmedInfo, this)
        if (phoneConfirmedHandler.isAlreadyConfirmed()) {
            phoneConfirmedHandler.execute()
        } else {
            phoneConfirmedHandler.proceed()
        }
    }

    abstract class PhoneConfirmedHandler private constructor(
        phoneConfirmedInfo: PhoneConfirmedInfo,
        private val strategy: PhoneConfirmedStrategy,
    ) {
        /**
         * These are read once, when the handler is built, so every step of one handler works on
         * the same response, delegate, holder and router.
         */
        private val validationData = phoneConfirmedInfo.signUpValidationData
        private val confirmResponse = phoneConfirmedInfo.vkAuthConfirmResponse
        private val authDelegate = phoneConfirmedInfo.authDelegate
        private val signUpDataHolder = strategy.signUpDataHolder
        private val signUpRouter = strategy.signUpRouter

        /**
         * Fallback when isAlreadyConfirmed is false: the flow returns to the PHONE scope instead
         * of acting on the response.
         */
        fun proceed() {
            navigateToStep()
        }

        abstract fun isAlreadyConfirmed(): Boolean

        abstract fun execute()

        /**
         * Gates the three profile-based handlers, so with no profile they route through proceed
         * instead of execute.
         */
        protected fun hasAuthProfile() = confirmResponse.profile != null

        /**
         * Needs a non-null profile, since !! throws otherwise; handlePhoneConfirmed reaches this
         * only through execute after hasAuthProfile was true.
         */
        protected fun submitConfirmation(askPassword: Boolean) {
            signUpRouter.openExistingProfile(
                ExistingProfileScreenData(
                    login = validationData.phone,
                    authProfileInfo = confirmResponse.profile!!,
                    askPassword = askPassword,
                    sid = confirmResponse.sid,
                )
            )
        }

        protected fun navigateToStep() {
            strategy.navigateTo(AuthFlowRouter.RequestedScope.PHONE, authDelegate)
        }

        /** A new phone: the sign-up goes on in the confirmed session with the fields the server asks for. */
        protected fun startRegistration() {
            signUpDataHolder.setPhone(validationData.phone)
            strategy.startSignUp(confirmResponse.signUpFields, confirmResponse.sid, confirmResponse.signUpIncompleteFieldsModel, authDelegate)
        }

        /**
         * Builds a phone-confirmation request with needToRegister set, then hands the token
         * exchange to the delegate, which runs the auth itself.
         */
        protected fun loadAuthProfile() {
            val request = AuthRequest.fromPhoneConfirmation(
                sessionId = confirmResponse.sid,
                phone = validationData.phone,
                needToRegister = true
            )
            val exchangeTransform = AuthHelper.createTokenExchangeTransform(strategy.authService, request, signUpDataHolder.metaInfo)
            authDelegate.runAuth(exchangeTransform)
        }

        class AuthHandler(
            phoneConfirmedInfo: PhoneConfirmedInfo,
            phoneConfirmedStrategy: PhoneConfirmedStrategy,
        ) : PhoneConfirmedHandler(phoneConfirmedInfo, phoneConfirmedStrategy) {

            override fun isAlreadyConfirmed() = hasAuthProfile()

            override fun execute() = loadAuthProfile()
        }

        class ShowWithoutPasswordHandler(
            phoneConfirmedInfo: PhoneConfirmedInfo,
            phoneConfirmedStrategy: PhoneConfirmedStrategy,
        ) : PhoneConfirmedHandler(phoneConfirmedInfo, phoneConfirmedStrategy) {

            override fun isAlreadyConfirmed() = hasAuthProfile()

            override fun execute() = submitConfirmation(false)
        }

        class ShowWithPasswordHandler(
            phoneConfirmedInfo: PhoneConfirmedInfo,
            phoneConfirmedStrategy: PhoneConfirmedStrategy,
        ) : PhoneConfirmedHandler(phoneConfirmedInfo, phoneConfirmedStrategy) {

            override fun isAlreadyConfirmed() = hasAuthProfile()

            override fun execute() = submitConfirmation(true)
        }

        class RegistrationHandler(
            phoneConfirmedInfo: PhoneConfirmedInfo,
            phoneConfirmedStrategy: PhoneConfirmedStrategy,
        ) : PhoneConfirmedHandler(phoneConfirmedInfo, phoneConfirmedStrategy) {

            /**
             * Always true, so registration starts the sign-up through execute and never goes
             * back to the PHONE step through proceed.
             */
            override fun isAlreadyConfirmed() = true

            override fun execute() = startRegistration()
        }

        companion object {

            fun create(
                phoneConfirmedInfo: PhoneConfirmedInfo,
                phoneConfirmedStrategy: PhoneConfirmedStrategy,
            ): PhoneConfirmedHandler {
                // The when has no else, so it must cover every NextStep value, and a new value
                // needs its own branch here.
                return when (phoneConfirmedInfo.nextStep) {
                    ConfirmResponse.NextStep.AUTH -> AuthHandler(phoneConfirmedInfo, phoneConfirmedStrategy)

                    ConfirmResponse.NextStep.SHOW_WITHOUT_PASSWORD -> ShowWithoutPasswordHandler(
                        phoneConfirmedInfo,
                        phoneConfirmedStrategy
                    )

                    ConfirmResponse.NextStep.SHOW_WITH_PASSWORD -> ShowWithPasswordHandler(
                        phoneConfirmedInfo,
                        phoneConfirmedStrategy
                    )

                    ConfirmResponse.NextStep.REGISTRATION -> RegistrationHandler(
                        phoneConfirmedInfo,
                        phoneConfirmedStrategy
                    )
                }
            }
        }

    }

}
