/*
 * Reports which OAuth services can be used by checking whether a known class for each service can
 * be loaded with Class.forName. A service with no entry in classNames is never available.
 */
package oauth

object OAuthAvailability {
    // A service is available when its SDK entry class is on the classpath
    private val classNames =
        mapOf(
            OAuthService.MAILRU to "com.vk.oauth.mail.VkMailOAuthHelper",
            OAuthService.OK to "com.vk.oauth.ok.VkOkAuthActivity",
            OAuthService.ESIA to "com.vk.auth.oauth.esia.VkEsiaOauthManager"
        )

    val availableServices: List<OAuthService>
        get() = run {
            // filterValues keeps the map's insertion order, so copying the keys gives services in
            // MAILRU, OK, ESIA order, minus any whose class is missing.
            val filter = classNames.filterValues {
                isClassPresent(it)
            }
            val map = LinkedHashMap<OAuthService, String>()
            for (entry in filter) {
                map.put(entry.key, entry.value)
            }
            ArrayList(map.keys)
        }

    /**
     * Any Throwable from loading, including linkage errors, counts as the class being absent.
     */
    private fun isClassPresent(className: String) = try {
        Class.forName(className)
        true
    } catch (e: Throwable) {
        false
    }

    fun isAvailable(
        service: OAuthService
    ) = classNames[service]
        ?.let(::isClassPresent)
        ?: false
}
