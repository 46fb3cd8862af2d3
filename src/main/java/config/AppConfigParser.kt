/*
 * Wraps the config map, and fromMap is the only way to build one. Each accessor reads the map when
 * it is called and throws IllegalArgumentException, with a message naming the missing key, when a
 * required value is absent.
 */
package config

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType

/**
 * The host app's config map from JS (BelvoTorModule.initialize): {"appInfo": {"appId", "appName"}}.
 * The app id may come as a number or a string.
 */
class AppConfigParser private constructor(private val map: ReadableMap) {

    fun appInfo(): AppInfo = AppInfo(requireNotNull(map.getMap("appInfo")) { "app config: no appInfo" })

    class AppInfo(private val map: ReadableMap) {
        fun appId(): String =
            if (map.getType("appId") == ReadableType.Number) map.getDouble("appId").toLong().toString()
            else requireNotNull(map.getString("appId")) { "app config: no appId" }

        fun appName(): String = requireNotNull(map.getString("appName")) { "app config: no appName" }
    }

    companion object {
        @JvmStatic
        fun fromMap(map: ReadableMap) = AppConfigParser(map)
    }
}
