/*
 * Holds the process-wide API settings in one object. Host, device id and HTTP client come from
 * swappable providers that are called on each read, so a replaced provider takes effect on the
 * next request.
 */
package app.core

/**
 * Settings of the API requests: the host they go to, the API version and language, the
 * signed-in user's credentials, the device id and the OkHttp client. AppInfo.init fills them from
 * SuperAppConfig; the host comes from SuperAppConfig.DebugConfig.debugApiHost, which defaults to
 * DeviceInfo.apiHost().
 */
object ApiConfig {

    /**
     * Defaults to DeviceInfo's API host, looked up on every read so that later domain changes are
     * followed.
     */
    private var hostProvider: () -> String = { DeviceInfo.apiHost() }
    /**
     * An empty id makes AppContext leave device_id out of requests.
     */
    private var deviceIdProvider: () -> String = { "" }
    private var clientProvider: ClientProvider = ClientProvider.Default()

    @JvmStatic
    val host: String
        get() = hostProvider()

    @JvmStatic
    var version: String = "1.0"

    /** Null: the device's language. */
    @JvmStatic
    var language: String? = null

    /**
     * Token and secret change only together, through setCredentials. They are volatile so that a
     * request on another thread sees the latest pair.
     */
    @JvmStatic
    @Volatile
    var accessToken: String? = null
        private set

    @JvmStatic
    @Volatile
    var secret: String? = null
        private set

    @JvmStatic
    fun apiHostProvider(): () -> String = hostProvider

    @JvmStatic
    fun setApiHostProvider(provider: () -> String) {
        hostProvider = provider
    }

    @JvmStatic
    fun setCredentials(accessToken: String?, secret: String?) {
        this.accessToken = accessToken
        this.secret = secret
    }

    @JvmStatic
    fun deviceId(): String = deviceIdProvider()

    @JvmStatic
    fun setDeviceIdProvider(provider: () -> String) {
        deviceIdProvider = provider
    }

    @JvmStatic
    fun okHttpProvider(): ClientProvider = clientProvider

    @JvmStatic
    fun setClientProvider(provider: ClientProvider) {
        clientProvider = provider
    }
}
