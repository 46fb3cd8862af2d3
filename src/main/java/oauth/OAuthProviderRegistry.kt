/*
 * Builds, once when the object initializes, a map from each supported and loadable OAuth service
 * to a constructor for its JalsaVelInfoProvider. getProvider creates a provider the first time a
 * service is requested, stores it in providerCache, and reuses it afterwards. Each call returns a
 * new CachingJalsaVelInfoCache around that shared provider.
 */
package oauth

import android.content.Context
import com.vk.oauth.mail.MailJalsaVelInfoProvider
import app.util.AppLog
import app.auth.silent2.CachingJalsaVelInfoCache
import app.auth.silent2.JalsaVelInfoCache
import app.auth.silent2.JalsaVelInfoProvider

object OAuthProviderRegistry {

    private val supportedServices = setOf(OAuthService.MAILRU)
    /**
     * Only MAILRU is in supportedServices, so the map holds at most a MAILRU entry, and only if
     * its class is found; the else branch just logs and skips the service.
     */
    private val providerFactories: Map<OAuthService, ((Context) -> JalsaVelInfoProvider)?> = supportedServices
        .filter { OAuthAvailability.isAvailable(service = it) }
        .fold(initial = mutableMapOf<OAuthService, ((Context) -> JalsaVelInfoProvider)?>(), operation = { acc, service ->
            when (service) {
                OAuthService.MAILRU -> acc.also { map -> map[OAuthService.MAILRU] = ::MailJalsaVelInfoProvider }
                else -> {
                    AppLog.logDebugTagged("Unknown provider $service")
                    acc
                }
            }
        })

    private val providerCache = HashMap<OAuthService, JalsaVelInfoProvider>(1)

    internal fun getProvider(
        vkOAuthService: OAuthService,
        context: Context
    ): JalsaVelInfoCache? {
        // The Context from the first successful call builds the cached provider; later calls for
        // that service ignore their Context.
        var provider = providerCache[vkOAuthService]
        if (provider == null) {
            // Returns null for any service without a factory, such as OK, ESIA, or MAILRU when its
            // class is missing.
            val factory = providerFactories[vkOAuthService] ?: return null
            provider = factory(context) ?: return null
            providerCache[vkOAuthService] = provider
        }
        return CachingJalsaVelInfoCache(provider)
    }
}
