/*
 * Carries the per-call description of the device, and in its companion the host settings. Each
 * host is either set on its own or derived from the domain at read time. The companion's current
 * builds a fresh instance from ApiConfig on every call, and the device id provider runs only when
 * that instance's id is first read.
 */
package app.core

import java.util.Locale

/**
 * What the API is told about this device and app on each call (see OAuthRequest), and, in the
 * companion, the kit's host settings: the domain and the API, OAuth and static hosts. Requests go
 * to "https://{host}/...". A host may carry a port ("localhost:8443").
 */
class DeviceInfo(
    val version: String,
    val language: String,
    val deviceId: Lazy<String>,
    val platform: String
) {

    companion object {
        /**
         * The domain used until setDomain is called.
         */
        const val DEFAULT_DOMAIN = "superapp.example"

        @Volatile private var domain: String = DEFAULT_DOMAIN
        @Volatile private var apiHost: String? = null
        @Volatile private var oauthHost: String? = null
        @Volatile private var staticHost: String? = null

        @JvmStatic
        fun domain(): String = domain

        /**
         * With no API host set and domain D, this returns api.D. A later setDomain changes the
         * result, and setApiHost(null) makes it follow the domain again.
         */
        @JvmStatic
        fun apiHost(): String = apiHost ?: "api.$domain"

        @JvmStatic
        fun oauthHost(): String = oauthHost ?: "oauth.$domain"

        @JvmStatic
        fun staticHost(): String = staticHost ?: "static.$domain"

        /** Sets the domain; hosts not set on their own follow it. */
        @JvmStatic
        fun setDomain(value: String) {
            domain = value
        }

        @JvmStatic
        fun setApiHost(value: String?) {
            apiHost = value
        }

        @JvmStatic
        fun setOAuthHost(value: String?) {
            oauthHost = value
        }

        @JvmStatic
        fun setStaticHost(value: String?) {
            staticHost = value
        }

        /** This device, as ApiConfig describes it. */
        @JvmStatic
        fun current(): DeviceInfo = DeviceInfo(
            ApiConfig.version,
            ApiConfig.language ?: Locale.getDefault().language,
            lazy { ApiConfig.deviceId() },
            "android"
        )
    }
}
