/*
 * Decides which OAuth login options to offer and computes the list once, on first access. Facebook
 * is included when one of the listed packages is installed and the feature toggle names it. ESIA
 * is included when the toggle names it and its SDK class is loadable. The application context, not
 * the one passed in, is kept for the package checks, and the OAuth handler is fetched lazily from
 * the AuthLibBridge config.
 */
package oauth

import ak.AppUtils
import android.content.Context
import authlib.AuthLibBridge
import app.auth2.AuthView
import mv.FeatureToggles

class OAuthServiceResolver(context: Context) {

    companion object {
        private val facebookKey = "facebook"
        private val esiaKey = "esia"

        private val facebookPackages = arrayOf(
            "com.facebook.orca",
            "com.facebook.katana",
            "com.example.facebook",
            "com.facebook.android"
        )
    }

    private val appContext = context.applicationContext

    /**
     * Order is FB first, then ESIA; because lazy caches the list, later toggle changes do not
     * alter it.
     */
    val availableServices: List<OAuthService> by lazy {
        val services = ArrayList<OAuthService>(2)
        if (isFacebookEnabled()) {
            services.add(OAuthService.FB)
        }
        if (isEsiaEnabled() && OAuthAvailability.isAvailable(service = OAuthService.ESIA)) {
            services.add(OAuthService.ESIA)
        }
        services
    }

    private val isFacebookInstalled: Boolean by lazy {
        facebookPackages.any { AppUtils.isAppInstalled(appContext, it) }
    }

    val settings: AuthView.OAuthHandler by lazy {
        AuthLibBridge.getConfig().getOAuthHandler()
    }

    // The toggle value is a comma-separated list of enabled services
    private fun isFeatureEnabled(feature: String): Boolean {
        val toggle = FeatureToggles.getInstance().getToggle(FeatureToggles.Feature.FEATURE_OAUTH_TOGGLE)
        val value = toggle?.getValue()
        val split = value?.split(',')
        val set = split?.toSet()
        // For an enabled toggle with the value "facebook,esia" both keys match, but "facebook,
        // esia" yields " esia" and the ESIA check fails, since entries are not trimmed; a null
        // toggle or null value gives false.
        return toggle != null && toggle.isEnabled() && set != null && set.contains(feature)
    }

    private fun isEsiaEnabled(): Boolean =
        isFeatureEnabled(esiaKey)

    private fun isFacebookEnabled(): Boolean =
        isFacebookInstalled && isFeatureEnabled(facebookKey)
}
