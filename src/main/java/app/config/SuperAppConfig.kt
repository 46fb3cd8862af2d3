/*
 * Holds the settings a host app passes to the super-app layer. The constructor is private, so
 * instances come only from the nested builder. The builder keeps defaults for most values and
 * takes the app info, API provider, vendor config and enabled flag from callers. Its build() also
 * reads the sak_version entry from the app's manifest metadata. Debug host values are functions,
 * so they are resolved when invoked rather than when the config is built.
 */
package app.config

import android.app.Application
import android.content.pm.PackageManager
import app.core.DeviceInfo
import app.logging.Logger
import app.share.vendor.SuperappVendorConfig
import app.util.ExecutorFactory
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import network.ApiProvider
import okhttp3.HttpUrl
import stats.StatConfig

class SuperAppConfig private constructor(
    val app: Application,
    val cacheDir: File,
    val appInfo: AppInfo,
    val apiProvider: ApiProvider,
    val adConfig: AdConfig,
    val debugConfig: DebugConfig,
    val browserConfig: BrowserConfig,
    val urlOverrider: UrlOverrider?,
    val sakVersion: String,
    val vendorConfig: SuperappVendorConfig,
    val statConfig: StatConfig,
    val executorProvider: ExecutorProvider,
    val enabled: Boolean
) {
    interface ExecutorProvider {
        fun createExecutor(): ExecutorService
        /**
         * Callers that omit the last two arguments pass a priority of 1 and a timeout of 0.
         */
        fun newSingleThreadExecutor(threadPrefix: String, priority: Int = 1, timeoutSecs: Long = 0): ExecutorService
    }

    interface UrlOverrider

    interface DebugHook

    class SuperAppConfigBuilder(private val app: Application) {
        private var enabled = false
        /**
         * appInfo and apiProvider have no default, so build() throws
         * UninitializedPropertyAccessException unless setAppInfo and setApiProvider were called
         * first.
         */
        private lateinit var appInfo: AppInfo
        /**
         * Points at a superapp folder inside the application's cache directory; the builder has no
         * setter that replaces it.
         */
        private var cacheDir: File = File(app.cacheDir, "/superapp/")
        private lateinit var apiProvider: ApiProvider
        /**
         * When this is null, build() substitutes AdConfig.default.
         */
        private var adConfig: AdConfig? = null
        private var debugConfig: DebugConfig = DebugConfig()
        private var browserConfig: BrowserConfig = BrowserConfig()
        /**
         * Nothing in the builder changes this, so build() always creates StatConfig with
         * statistics enabled.
         */
        private var statsEnabled = true
        private var vendorConfig: SuperappVendorConfig = SuperappVendorConfig()
        private var executorProvider: ExecutorProvider = ExecutorFactory()

        fun setVendorConfig(vendorConfig: SuperappVendorConfig): SuperAppConfigBuilder = apply {
            this.vendorConfig = vendorConfig
        }

        fun setApiProvider(apiProvider: ApiProvider): SuperAppConfigBuilder = apply {
            this.apiProvider = apiProvider
        }

        fun setAppInfo(version: AppInfo): SuperAppConfigBuilder = apply { this.appInfo = version }

        /**
         * Unlike the other setters this returns Unit, so it cannot be chained and must be called
         * as its own statement.
         */
        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        fun build(): SuperAppConfig {
            // GET_META_DATA is needed for metaData to be filled in; a missing sak_version key
            // yields the string "null", because toString() on a null value returns "null".
            val appl = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            return SuperAppConfig(
                app,
                cacheDir,
                appInfo,
                apiProvider,
                adConfig ?: AdConfig.default,
                debugConfig,
                browserConfig,
                urlOverrider = null,
                sakVersion = appl.metaData["sak_version"].toString(),
                vendorConfig = vendorConfig,
                statConfig = StatConfig(statsEnabled),
                executorProvider = executorProvider,
                enabled = enabled
            )
        }
    }

    data class AppInfo(
        val appName: String,
        val appId: String,
        val appVersion: String,
        val buildVersion: String? = null,
        val installReferrer: String? = null
    )

    data class AdConfig(val url: HttpUrl) {
        companion object {
            /**
             * Created once with the companion object and shared by every reader of default.
             */
            private val defaultConfig = AdConfig(
                HttpUrl.Builder().scheme("https").host("ads.example").addPathSegment("mobile").addPathSegment("548887").build()
            )

            val default: AdConfig
                get() = defaultConfig
        }
    }

    data class BrowserConfig(
        val excludeDaldeNixMenu: Set<Int>? = null
    )

    /**
     * Each host is a function, so every call reads the current DeviceInfo value instead of one
     * fixed at creation; authTimeout defaults to 15 seconds, that is 15000 ms.
     */
    data class DebugConfig(
        val enableLogging: Boolean = false,
        val debugApiHost: () -> String = DebugApiHostDefault,
        val debugOAuthHost: () -> String = DebugOAuthHostDefault,
        val debugOAuthTokenHost: () -> String = DebugOAuthTokenHostDefault,
        val staticHost: () -> String = StaticHostDefault,
        val externalLogger: Logger? = null,
        val addDebugCountry: Boolean = false,
        val debugVkUiApiHost: () -> String = DebugVkUiApiHostDefault,
        val authTimeout: Long = TimeUnit.SECONDS.toMillis(15L),
        val authRetryCount: Int = 1,
        val enableVKCLogs: Boolean = true,
        val denyEncryptedPrefsCreateOnMainThread: Boolean = false,
        val debugCrashes: Boolean = false,
        val browserUrlOverrider: DebugHook? = null,
        val statInstantSend: Boolean = false
    ) {
        /**
         * Each default is a single object, so DebugConfig instances built with the defaults share
         * the same host functions and compare equal under the data class equals.
         */
        private object DebugApiHostDefault : () -> String {
            override fun invoke(): String = DeviceInfo.apiHost()
        }

        private object DebugOAuthHostDefault : () -> String {
            override fun invoke(): String = DeviceInfo.oauthHost()
        }

        private object DebugOAuthTokenHostDefault : () -> String {
            override fun invoke(): String = DeviceInfo.oauthHost()
        }

        private object StaticHostDefault : () -> String {
            override fun invoke(): String = DeviceInfo.staticHost()
        }

        private object DebugVkUiApiHostDefault : () -> String {
            override fun invoke(): String = DeviceInfo.apiHost()
        }
    }

    companion object
}
