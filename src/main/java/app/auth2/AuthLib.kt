/*
 * Keeps one process-wide AuthConfig and a listener list, and every getter goes through getConfig.
 * saveState writes tracker state, bridge state and the sign-up holder into the Bundle.
 * AuthConfig.Builder reads the holder back under the same key, and init restores the tracker and
 * bridge parts.
 */
package app.auth2

import android.content.Context
import android.os.Bundle
import app.ext.forEachCatching
import app.tracking.AuthTracker
import app.util.AppLog
import authlib.AuthLibBridge
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Аутентификация
 */
object AuthLib {

    private var config: AuthConfig? = null

    private val callbacks = CopyOnWriteArrayList<AuthListener>()

    val signUpDataHolder: SignUpDataHolder
        get() = getConfig().holder

    val router: AuthFlowRouter
        get() = getConfig().router

    val flow: AuthFlow
        get() = getConfig().flow

    fun init(context: Context, config: AuthConfig, savedInstanceState: Bundle?) {
        this.config = config
        AuthTracker.restoreState(context, savedInstanceState)

        AuthLibBridge.stateKeeper()?.restoreState(savedInstanceState)
    }

    fun release(configToRelease: AuthConfig) {
        // Compares with equals, so releasing a config that was already replaced keeps the newer
        // one.
        if (configToRelease == this.config) {
            this.config = null
        }
    }

    fun saveState(outState: Bundle) {
        AuthTracker.saveState(outState)
        AuthLibBridge.stateKeeper()?.saveState(outState)

        // Skipped when no config is set, so a later Builder starts from a new SignUpDataHolder.
        config?.let {
            outState.putParcelable("___VkAuthLib_SignUpDataHolder___", it.holder)
        }
    }

    fun addCallback(callback: AuthListener) = callbacks.add(callback)

    fun removeCallback(callback: AuthListener) = callbacks.remove(callback)

    fun setConfig(config: AuthConfig) {
        this.config = config
    }

    /**
     * Reading signUpDataHolder, router or flow before init or setConfig throws
     * IllegalStateException here.
     */
    fun getConfig(): AuthConfig = checkNotNull(config) { "Auth lib wasn't initialized" }

    /** Keeps the signed-in session of [authResult]: the auth model's exchange login stores the credentials and profile. */
    fun keepSession(authResult: api.ApiResponse) {
        AuthLibBridge.authView().getExchangeLoginData(authResult).subscribe({}, { AppLog.logException(it) })
    }

    fun notifyCallbacks(action: (AuthListener) -> Unit) {
        // Iterates a snapshot, so listeners added or removed during this pass are not affected.
        callbacks.toList().forEachCatching(AppLog::logException, action)
        AccountManager.notifyListeners(action)
    }
}
