/*
 * Holds the auth settings the host supplies at start. Instances can only be made through Builder.
 * Builder keeps defaults for every value, its setters can be chained in any order, and build
 * copies the current values into the private constructor.
 */
package app.auth2

import android.content.Context
import app.auth.AuthType

/**
 * The auth settings the host gives at start (built by SdkSession, kept by AccountManager).
 */
class PayCheckoutHandler private constructor(
    val appContext: Context,
    val authType: AuthType,
    val authModelData: AuthModelData?,
    val clientUiInfo: ClientUiInfo?,
    val usePrivateColors: Boolean,
    val serviceUserAgreement: String?,
    val servicePrivacyPolicy: String?,
    val disclaimerConsumerCredit: String?,
    val telemetry: Boolean,
    val silentTokenExchanger: SilentTokenExchanger?,
    val isExternal: Boolean
) {

    /**
     * App name, sign-up preferences and whether "log out everywhere" is offered. showLogoutAll
     * defaults to false.
     */
    class AuthModelData(
        val appName: String,
        val signUpPrefs: SignUpPrefs,
        val showLogoutAll: Boolean = false
    )

    /**
     * What the kit's auth model (AuthLibDelegate) is made with: the OAuth handler, whether the
     * screens may be skipped, the phone to start with, and how a sign-in ends (exchange login, silent).
     */
    class CheckoutData(
        val settings: AuthView.OAuthHandler = AuthView.OAuthHandler.DEFAULT,
        val allowSkip: Boolean = false,
        val phone: String? = null,
        val exchangeLogin: Boolean = false,
        val silent: Boolean = false
    )

    /**
     * Defaults: auth type NONE, telemetry on, not external, no UI info or private colors, and no
     * terms, model data or exchanger. build may be called more than once, and each call makes a
     * new handler from the values set so far.
     */
    class Builder(context: Context) {
        /**
         * Keeps the application context when there is one, so a handler built from an activity
         * does not hold that activity. Otherwise it uses the given context.
         */
        private val appContext = context.applicationContext ?: context
        private var authType = AuthType.NONE
        private var authModelData: AuthModelData? = null
        private var clientUiInfo: ClientUiInfo? = null
        private var usePrivateColors = false
        private var serviceUserAgreement: String? = null
        private var servicePrivacyPolicy: String? = null
        private var disclaimerConsumerCredit: String? = null
        private var telemetry = true
        private var silentTokenExchanger: SilentTokenExchanger? = null
        private var external = false

        fun setAuthType(authType: AuthType) = apply { this.authType = authType }

        fun setAuthModelData(authModelData: AuthModelData) = apply { this.authModelData = authModelData }

        /**
         * The UI info and the private-colors flag are always set together.
         */
        fun setClientUiInfo(clientUiInfo: ClientUiInfo, usePrivateColors: Boolean) = apply {
            this.clientUiInfo = clientUiInfo
            this.usePrivateColors = usePrivateColors
        }

        /**
         * The agreement and policy links are required here, while the consumer-credit disclaimer
         * may stay null.
         */
        fun setServiceTerms(serviceUserAgreement: String, servicePrivacyPolicy: String, disclaimerConsumerCredit: String?) = apply {
            this.serviceUserAgreement = serviceUserAgreement
            this.servicePrivacyPolicy = servicePrivacyPolicy
            this.disclaimerConsumerCredit = disclaimerConsumerCredit
        }

        fun setTelemetry(telemetry: Boolean) = apply { this.telemetry = telemetry }

        fun setSilentTokenExchanger(silentTokenExchanger: SilentTokenExchanger) = apply {
            this.silentTokenExchanger = silentTokenExchanger
        }

        fun setExternal(external: Boolean) = apply { this.external = external }

        /**
         * Arguments go in constructor order; adding a field means adding it to both lists.
         */
        fun build() = PayCheckoutHandler(
            appContext, authType, authModelData, clientUiInfo, usePrivateColors, serviceUserAgreement,
            servicePrivacyPolicy, disclaimerConsumerCredit, telemetry, silentTokenExchanger, external
        )
    }
}
