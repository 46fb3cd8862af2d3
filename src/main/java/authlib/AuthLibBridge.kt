/*
 * Keeps process-wide auth settings as mutable statics that the host fills and the auth screens
 * read. init must run before anything that needs a context: getAppContext throws otherwise, and so
 * do authView, getAuthModel and getConfig when no model was set. The model and branding defaults
 * are built on first read and cached, and a later setter call replaces the cached default.
 * routerProvider asks a DefaultAuthActivity's presenter holder first and otherwise wraps the
 * activity in a HostAuthRouter.
 */
package authlib

import android.content.Context
import android.os.Bundle
import app.auth2.AccountManager
import app.auth2.AuthBrandingProvider
import app.auth2.AuthUiInfoConfig
import app.auth2.AuthView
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
        // Keeps the application context so that a passed activity is not held for the life of the
        // process. It falls back to the given context when that is null.
        appContext = context.applicationContext ?: context
    }

    /**
     * Throws IllegalStateException before init.
     */
    @JvmStatic
    fun getAppContext(): Context = checkNotNull(appContext) { "AuthLibBridge wasn't initialized" }

    /**
     * The host's auth model (phone validation, countries, legal links, outside sign-ins).
     */
    private var authModel: AuthView? = null

    /**
     * Passing null also drops a cached default, so the next authView() builds a fresh kit model
     * and caches it again.
     */
    @JvmStatic
    fun setAuthModel(model: AuthView?) {
        authModel = model
    }

    /**
     * The host's auth model, else the kit's own (AuthLibDelegate); throws IllegalStateException before init.
     */
    @JvmStatic
    fun authView(): AuthView = authModel ?: app.auth2.AuthLibDelegate(getAppContext(), app.auth2.PayCheckoutHandler.CheckoutData()).also { authModel = it }

    /**
     * Returns the same object as authView(); getConfig below returns it too.
     */
    @JvmStatic
    fun getAuthModel(): AuthView = authView()

    @JvmStatic
    fun getConfig(): AuthView = authView()

    private var brandingProvider: AuthBrandingProvider? = null

    /**
     * Passing null makes the next getBrandingProvider build a provider from the client UI info
     * again and cache it.
     */
    @JvmStatic
    fun setBrandingProvider(provider: AuthBrandingProvider?) {
        brandingProvider = provider
    }

    /**
     * The host's branding, else one made of the client UI info given at start (throws without it).
     */
    @JvmStatic
    fun getBrandingProvider(): AuthBrandingProvider = brandingProvider
        ?: AuthUiInfoConfig(checkNotNull(AccountManager.getConfig().clientUiInfo) { "No client UI info was given" }, false)
            .also { brandingProvider = it }

    /**
     * Stays null unless the host set a keeper.
     */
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
        // getIdentifier returns 0 when the host package has no such string resource, so the
        // resolver returns an empty result instead of calling getString with an invalid id.
        if (id != 0) context.getString(id) else ""
    }

    /** Builds the external ID app's auth URIs. */
    @JvmStatic
    val externalAuthUriResolver: AuthUriResolver by lazy { AuthUriResolver() }

    /** The accounts the host saved for the account chooser (none by default). */
    var savedUsers: app.auth2.SavedUsers = app.auth2.SavedUsers.DEFAULT

    /** The host's Libverify controllers (phone check by call or SMS); null when the host gives none. */
    @JvmStatic
    var libverifyControllerProvider: phoneverify.LibverifyControllerProvider? = null

    /** The host's auth activity (the kit's own unless the host sets its subclass); providers' flows run in it. */
    @JvmStatic
    var authActivityClass: Class<out com.vk.auth.DefaultAuthActivity> = com.vk.auth.DefaultAuthActivity::class.java

    /**
     * Reads the current authActivityClass property, so an override the host made before this call
     * is seen.
     */
    @JvmStatic
    fun authActivityClass(): Class<out com.vk.auth.DefaultAuthActivity> = authActivityClass

    /** The router of [activity]'s auth flow (phone validation's AuthRouter): the auth host's own router, else one opening the kit's screens. */
    @JvmStatic
    var routerProvider: (androidx.fragment.app.FragmentActivity) -> Any = { (it as? com.vk.auth.DefaultAuthActivity)?.presenterHolder()?.current() ?: auth.flow.HostAuthRouter(it) }
}
