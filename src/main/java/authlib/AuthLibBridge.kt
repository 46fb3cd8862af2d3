package authlib

import android.content.Context
import android.os.Bundle

/**
 * What the auth screens take from the host: the application context and the optional hooks the
 * host registers (AuthLibBridge.init, called by AccountManager.init).
 */
object AuthLibBridge {

    /**
     * Saves and restores host state along with AuthLib's own (AuthLib.saveState / init).
     */
    interface StateKeeper {
        fun saveState(outState: Bundle)
        fun restoreState(savedState: Bundle?)
    }

    private var appContext: Context? = null

    private var stateKeeper: StateKeeper? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /**
     * Throws IllegalStateException before init.
     */
    @JvmStatic
    fun getAppContext(): Context = checkNotNull(appContext) { "AuthLibBridge wasn't initialized" }

    @JvmStatic
    fun stateKeeper(): StateKeeper? = stateKeeper

    @JvmStatic
    fun setStateKeeper(keeper: StateKeeper?) {
        stateKeeper = keeper
    }
}
