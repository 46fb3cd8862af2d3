/*
 * fromMap wraps the map, and each getter reads its key when called. A required key that is absent
 * or null fails with IllegalArgumentException and a message naming the key.
 */
package config

import com.facebook.react.bridge.ReadableMap

/**
 * The ID config map from JS (BelvoTorModule.initialize): {"appName", "appVersion", "icon": {"uri"},
 * "terms": {"termsOfService", "privacyPolicy", "cookiePolicy"}}. The icon is the JS image source:
 * its uri is an http(s) URL or a drawable name.
 */
class VkidConfigParser private constructor(private val map: ReadableMap) {

    fun appName(): String = requireNotNull(map.getString("appName")) { "vkid config: no appName" }

    fun appVersion(): String = requireNotNull(map.getString("appVersion")) { "vkid config: no appVersion" }

    /**
     * The icon map is returned whole; the caller reads its uri.
     */
    fun icon(): ReadableMap = requireNotNull(map.getMap("icon")) { "vkid config: no icon" }

    fun terms(): Terms = Terms(requireNotNull(map.getMap("terms")) { "vkid config: no terms" })

    class Terms(private val map: ReadableMap) {
        fun termsOfService(): String = requireNotNull(map.getString("termsOfService")) { "vkid config: no termsOfService" }

        fun privacyPolicy(): String = requireNotNull(map.getString("privacyPolicy")) { "vkid config: no privacyPolicy" }

        // cookiePolicy is the only optional key. When it is absent the result is null; when
        // present, the value is returned as getString reads it.
        fun cookiePolicy(): String? = if (map.hasKey("cookiePolicy")) map.getString("cookiePolicy") else null
    }

    companion object {
        @JvmStatic
        fun fromMap(map: ReadableMap) = VkidConfigParser(map)
    }
}
