/*
 * Holds one process-wide SuperAppConfig and builds the shared executor, Rx scheduler and tab
 * manager from it on first use. `init` must run before any getter that reads `settings`; otherwise
 * the lateinit access throws UninitializedPropertyAccessException. `init` stores the config and
 * then sets up storage, both preference stores and logging, in that order.
 */
package app.resources

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import app.apps.AppLogger
import app.config.SuperAppConfig
import app.lifecycle.AppLifecycleDispatcher
import app.web.TabManager
import app.util.LogDispatcher
import app.webview.WebViewCache
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import device.PackageVersion
import prefs.Preferences
import prefs.PrefsStorage
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import storage.StorageInitializer

object SuperappHolder {
    /**
     * Lazy, so the value is fixed on first read. A read before `init` caches false for the life of
     * the process, even once settings exist.
     */
    private val gmsAvailable by lazy {
        if (::settings.isInitialized) {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(settings.app) == ConnectionResult.SUCCESS
        } else {
            false
        }
    }

    private lateinit var settings: SuperAppConfig
    /**
     * Built on first access from the provider in `settings`, so it needs `init` to have stored the
     * config.
     */
    private val executor by lazy { settings.executorProvider.createExecutor() }
    private val api by lazy { WebViewCache() }
    /**
     * Wraps the same executor the preference stores get in `init`, so Rx work on this scheduler
     * shares those threads.
     */
    private val computationScheduler by lazy { Schedulers.from(getExecutor()) }

    internal fun getApi(): TabManager = api
    internal fun getAppInfo() = settings.appInfo

    internal fun getApplication(): Application = settings.app

    internal fun getDeviceConfig() = settings.browserConfig
    internal fun getExecutor() = executor

    internal fun getComputationScheduler(): Scheduler = computationScheduler

    internal fun getServerConfig() = settings.debugConfig
    internal fun getStorageDir() = settings.cacheDir

    @JvmStatic
    internal fun init(context: Context, settings: SuperAppConfig) {
        // Must be assigned first: `getExecutor()` below triggers the lazy executor, which reads
        // `settings`.
        this.settings = settings
        StorageInitializer.init(settings.app)
        StorageInitializer.setVersionCode(PackageVersion.getVersionCode(settings.app))
        Preferences.setDenyEncrypted(settings.debugConfig.denyEncryptedPrefsCreateOnMainThread)
        Preferences.init(context, getExecutor())
        PrefsStorage.init(context, getExecutor(), false)
        settings.debugConfig.run {
            AppLogger.setEnabled(enableLogging)
            externalLogger?.let { LogDispatcher.addExtLogger(it) }
        }
        // Casts the application context to Application; any other Context type makes this throw
        // ClassCastException.
        AppLifecycleDispatcher.register(context.applicationContext as Application)
    }

    fun isMainProcess(): Boolean {
        val pid = Process.myPid()
        val manager = settings.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Returns false when the process list is null or has no entry for this pid. A secondary
        // process named like "package:suffix" never equals `packageName`.
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName == settings.app.packageName
    }
    fun isGmsAvailable() = gmsAvailable
    fun isDebugEnabled() = settings.enabled

    internal fun isVkClientApp() = getAppInfo().appName == "vkclient"
}
