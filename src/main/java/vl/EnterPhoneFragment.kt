/*
 * Builds a PhoneFragment whose arguments carry the phone request plus the widget-flow flags. The
 * setters only record values, and nothing reaches the fragment until build() packs them into one
 * Bundle. Each build() call makes a new fragment from the current values, so one builder can
 * produce several.
 */
package vl

import android.os.Bundle
import app.auth2.AuthPhoneResult
import ui.countries.Country
import xk.PhoneFragment
import xk.PhoneRequests

/**
 * The phone entry screen in an outside provider's widget flow: the phone screen with the login or
 * phone to show, and how the flow shows it (no back, skip allowed).
 */
object EnterPhoneFragment {

    /**
     * Every flag starts false and every value null, so an option never set is written as false or
     * null.
     */
    class Builder {
        private var oAuthFlow = false
        private var hideBack = false
        private var skipEnabled = false
        private var login: String? = null
        private var signUpIn: AuthPhoneResult? = null
        private var country: Country? = null
        private var phone: String? = null

        fun setOAuthFlow(oAuthFlow: Boolean) = apply { this.oAuthFlow = oAuthFlow }

        fun setHideBack(hideBack: Boolean) = apply { this.hideBack = hideBack }

        fun setSkipEnabled(skipEnabled: Boolean) = apply { this.skipEnabled = skipEnabled }

        fun setLogin(login: String?) = apply { this.login = login }

        fun setSignUpIn(signUpIn: AuthPhoneResult?) = apply { this.signUpIn = signUpIn }

        fun setPhone(country: Country?, phone: String?) = apply {
            this.country = country
            this.phone = phone
        }

        fun build(): PhoneFragment = PhoneFragment().apply {
            arguments = PhoneFragment.newArgs(PhoneRequests.PhoneRequest(phone ?: login, country, null)).also {
                it.putBoolean(KEY_OAUTH_FLOW, oAuthFlow)
                it.putBoolean(KEY_HIDE_BACK, hideBack)
                it.putBoolean(KEY_SKIP_ENABLED, skipEnabled)
                it.putParcelable(KEY_SIGN_UP_IN, signUpIn)
            }
        }
    }

    private const val KEY_OAUTH_FLOW = "oauth_flow"
    private const val KEY_HIDE_BACK = "hide_back"
    private const val KEY_SKIP_ENABLED = "skip_enabled"
    private const val KEY_SIGN_UP_IN = "sign_up_in"
}
