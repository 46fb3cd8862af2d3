package authlib

import android.content.Context
import android.os.Bundle
import oauth2.AuthUriResolver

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

    /** The host's ESIA sign-in settings. */
    class EsiaConfig(val esiaKey: String)

    @JvmStatic
    var esiaConfig: EsiaConfig = EsiaConfig("")

    /** Gives the OK app key. */
    fun interface AppIdResolver {
        fun getAppId(context: Context): String
    }

    /** The OK app key: string resource "vk_odnoklassniki_app_key" unless the host sets another. */
    @JvmStatic
    var appIdResolver: AppIdResolver = AppIdResolver { context ->
        val id = context.resources.getIdentifier("vk_odnoklassniki_app_key", "string", context.packageName)
        if (id != 0) context.getString(id) else ""
    }

    /** Builds the external ID app's auth URIs. */
    @JvmStatic
    val externalAuthUriResolver: AuthUriResolver by lazy { AuthUriResolver() }
}
