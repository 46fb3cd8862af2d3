/*
 * Process-wide holder of the kit's configuration. init stores the SuperAppConfig and the
 * application context, and registers host, device id and HTTP client providers with ApiConfig.
 * Most other members read the stored config lazily and give empty, zero or default values before
 * init; executorProvider throws instead. The device id lives in shared preferences, and apiManager
 * is built once and cached until the next init.
 */
package app.info

import android.content.Context
import android.content.pm.ApplicationInfo
import app.config.SuperAppConfig
import app.core.ApiConfig
import app.core.AppContext
import app.core.DeviceInfo
import app.share.vendor.DeviceIdProvider
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.UUID
import java.util.function.Supplier
import okhttp3.HttpUrl
import sak.SakClient
import xowner.XOwnerConfig

/**
 * The kit's app and session settings, filled by init from SuperAppConfig (Sdk.init): the app, its
 * client id and secret, this install's device id, the request runner (apiManager) and the hosts.
 */
object AppInfo {

    /**
     * Preferences file and key that hold the generated device id; changing either one makes every
     * install generate a new id.
     */
    private const val PREFS = "superapp_kit_app_info"
    private const val KEY_DEVICE_ID = "__vk_device_id__"

    @Volatile private var config: SuperAppConfig? = null
    @Volatile private var manager: AppContext? = null
    @Volatile private var context: Context? = null

    /**
     * Empty until setClientSecret is called; init does not touch it.
     */
    private var secret: String = ""

    @JvmStatic
    fun init(config: SuperAppConfig) {
        this.config = config
        this.context = config.app.applicationContext
        ApiConfig.setApiHostProvider(config.debugConfig.debugApiHost)
        // The lambda reads deviceId on each call, so ApiConfig gets the stored value instead of a
        // snapshot.
        ApiConfig.setDeviceIdProvider { deviceId }
        // The kit's own OkHttp client; the app being debuggable turns on its debug key store.
        val debuggable = config.app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        ApiConfig.setClientProvider(SakClient(config.app, debuggable, XOwnerConfig()))
        // Drops the cached request runner so that the next apiManager access builds one from the
        // new config's ApiProvider.
        manager = null
    }

    /** The request runner: the one the config's ApiProvider gives, else a plain AppContext. */
    @JvmStatic
    val apiManager: AppContext
        get() = manager ?: (config?.apiProvider?.provide() ?: AppContext()).also { manager = it }

    @JvmStatic
    fun apiManager(): AppContext = apiManager

    @JvmStatic
    fun config(): ApiConfig = ApiConfig

    @JvmStatic
    fun apiConfig(): ApiConfig = ApiConfig

    @JvmStatic
    fun pixelConfig(): PixelConfig = PixelConfig

    /** The app's id at the API (SuperAppConfig.AppInfo.appId); 0 before init. */
    @JvmStatic
    @get:JvmName("clientIdValue")
    val clientId: Int
        get() = config?.appInfo?.appId?.toIntOrNull() ?: 0

    /**
     * Same value as clientId; for example, it is 0 when appId is missing or not numeric, such as
     * "abc".
     */
    @JvmStatic
    @get:JvmName("authClientIdValue")
    val authClientId: Int
        get() = clientId

    /**
     * Returns whatever setClientSecret last stored, or an empty string before that.
     */
    @JvmStatic
    @get:JvmName("clientSecretValue")
    val clientSecret: String
        get() = secret

    @JvmStatic
    fun setClientSecret(value: String) {
        secret = value
    }

    @JvmStatic
    fun getClientId(): Int = clientId

    @JvmStatic
    fun getClientSecret(): String = clientSecret

    @JvmStatic
    fun getAppId(): Int = clientId

    /** This install's id, made once and kept in the app's preferences. */
    @JvmStatic
    val deviceId: String
        get() {
            // Before init there is no context, so the id is an empty string and nothing is saved.
            val ctx = context ?: return ""
            val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // The first call generates a random UUID and stores it with apply, which writes
            // asynchronously; later calls read the stored value.
            return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_DEVICE_ID, it).apply()
            }
        }

    @JvmStatic
    val deviceIds: DeviceIds
        get() = DeviceIds

    @JvmStatic
    val instance: AppInfo
        get() = this

    fun setCredentials(accessToken: String?, secret: String?) = ApiConfig.setCredentials(accessToken, secret)

    /**
     * Unlike most members, this throws IllegalStateException when init has not run.
     */
    @JvmStatic
    val executorProvider: SuperAppConfig.ExecutorProvider
        get() = requireConfig().executorProvider

    /** The scheduler of the kit's background work, on the config's executor. */
    @JvmStatic
    val scheduler: Supplier<Scheduler> = Supplier { Schedulers.from(requireConfig().executorProvider.createExecutor()) }

    /**
     * Built anew on every access; without a config it is 15000 ms and one retry.
     */
    @JvmStatic
    val networkConfig: NetworkConfig
        get() = NetworkConfig(
            config?.debugConfig?.authTimeout ?: NetworkConfig.DEFAULT_TIMEOUT_MS,
            config?.debugConfig?.authRetryCount ?: 1
        )

    @JvmStatic
    fun version(): String = config?.appInfo?.appVersion.orEmpty()

    @JvmStatic
    fun sakVersion(): String = config?.sakVersion.orEmpty()

    /** No service group is configured. */
    @JvmStatic
    fun serviceGroup(): String? = null

    /** No external device id is configured. */
    @JvmStatic
    fun externalDeviceId(): String? = null

    @JvmStatic
    fun deviceIdProviders(): List<DeviceIdProvider> = config?.vendorConfig?.deviceIdProviders.orEmpty()

    /**
     * The one place that turns a missing init into an exception, for the members that cannot fall
     * back to a default.
     */
    private fun requireConfig(): SuperAppConfig =
        config ?: throw IllegalStateException("AppInfo.init was not called")

    data class NetworkConfig(val timeoutMs: Long, val retryCount: Int) {
        companion object {
            const val DEFAULT_TIMEOUT_MS = 15_000L
        }
    }

    /**
     * network reads networkConfig on every access, so it reflects the config at the time of the
     * call.
     */
    object DEFAULT {
        val network: NetworkConfig
            get() = networkConfig
    }

    object DeviceIds {
        fun deviceId(): String = AppInfo.deviceId
    }

    object Domain {
        @JvmStatic
        fun host(): String = DeviceInfo.domain()
    }

    object Hosts {
        @JvmStatic
        fun getApiHost(): String = ApiConfig.host
    }

    /** Where ad pixels are sent: "https://{ad host}/...", from SuperAppConfig.adConfig. */
    object PixelConfig {
        /**
         * Falls back to the default ad url when there is no config or no ad config.
         */
        fun newUrlBuilder(): HttpUrl.Builder =
            (config?.adConfig?.url ?: SuperAppConfig.AdConfig.default.url).newBuilder()
    }
}
