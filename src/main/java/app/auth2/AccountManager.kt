/*
 * init stores the host's settings and initialises AuthLibBridge. Most members reach the settings
 * through getConfig, which throws before init. The lazy values (user info storage, silent-login
 * cache, preferences) are built on first access from the config at that moment and then kept, even
 * if init runs again. A session ends in one of two ways: clearAccount only acts when the token
 * matches, while logout always clears and notifies the listeners. Listeners sit in a
 * CopyOnWriteArrayList and are notified from a snapshot.
 */
package app.auth2

import account.dto.ShortProfile
import al.AuthWidgetMode
import android.content.Context
import android.content.SharedPreferences
import app.auth.AuthType
import app.auth.silent2.CachingJalsaVelInfoCache
import app.auth.silent2.CompositeJalsaVelInfoProvider
import app.auth.silent2.ExtendTokenCallback
import app.auth.silent2.JalsaVelInfoCache
import app.auth.silent2.JalsaVelInfoProvider
import app.auth.silent2.JalsaVelManager
import app.auth3.AnalyticsParams
import app.core.ApiConfig
import app.core.DeviceInfo
import app.core.KeyValueStorage
import app.ext.forEachCatching
import app.util.AppLog
import app.webapp.AuthData
import auth.flow2.EncryptedPreferenceStorage
import authlib.AuthLibBridge
import com.vk.dto.common.id.UserId
import oauth.OAuthProviderRegistry
import oauth.OAuthService
import superapp.bridge.AuthBlockReason
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The kit's account state: the auth settings the host gave at start (SdkSession), the stored user
 * info and the listeners of auth results (kept by AuthLib).
 */
object AccountManager {

    /**
     * Null until init; getAuthType reads it without throwing.
     */
    private var config: PayCheckoutHandler? = null

    /**
     * Copy-on-write, so listeners can be added or removed while a notification runs on another
     * thread; duplicates are allowed.
     */
    private val listeners = CopyOnWriteArrayList<AuthListener2>()

    /**
     * Where password steps go (VkAuthRouter); NONE keeps them in the kit.
     */
    @JvmStatic
    var authWidgetMode: AuthWidgetMode = AuthWidgetMode.NONE

    /**
     * Host of the restore and support pages.
     */
    @JvmStatic
    val vkUiHost: String
        get() = DeviceInfo.staticHost()

    @JvmStatic
    val isAuthEnabled: Boolean
        get() = getAuthType() != AuthType.NONE

    /**
     * The stored short profile of the signed-in user.
     */
    @JvmStatic
    val userInfoStorage: ConfirmDataHolder by lazy { VkConnectStorage(getConfig().appContext) }

    @JvmStatic
    fun init(config: PayCheckoutHandler) {
        // Calling init again replaces the config, but lazy values built earlier keep the old
        // context.
        this.config = config
        AuthLibBridge.init(config.appContext)
    }

    /**
     * Throws IllegalStateException before init.
     */
    @JvmStatic
    fun getConfig(): PayCheckoutHandler = checkNotNull(config) { "AccountManager wasn't initialized" }

    /**
     * NONE before init.
     */
    @JvmStatic
    fun getShortProfile(): ShortProfile? = userInfoStorage.getAuthData()

    @JvmStatic
    fun getAuthType(): AuthType = config?.authType ?: AuthType.NONE

    /**
     * The silent-sign-in accounts of the provider apps and of the outside services' apps on the
     * device, cached; made on first use.
     */
    private val jalsaVelInfoCache: JalsaVelInfoCache by lazy {
        // The list starts with JalsaVelManager, then one provider per OAuthService in declaration
        // order; services with no registered provider are skipped.
        val context = getConfig().appContext
        CachingJalsaVelInfoCache(CompositeJalsaVelInfoProvider(listOf<JalsaVelInfoProvider>(JalsaVelManager(context)) +
            OAuthService.values().mapNotNull { OAuthProviderRegistry.getProvider(it, context)?.getProvider() }))
    }

    @JvmStatic
    internal fun jalsaVelInfoCache(): JalsaVelInfoCache = jalsaVelInfoCache

    /**
     * Where the tokens extended with a password go: back to the provider apps they came from.
     */
    object Provider {
        @JvmStatic
        internal fun silentTokenStorage(): ExtendTokenCallback = jalsaVelInfoCache()
    }

    /**
     * The kit's own stored values (the ads acceptance of AuthLibDelegate), kept encrypted.
     */
    class Preferences(val keyValueStorage: KeyValueStorage)

    @JvmStatic
    val preferences: Preferences by lazy { Preferences(EncryptedPreferenceStorage(getConfig().appContext)) }

    /**
     * Whether the user skipped the account migration sheet; kept across launches.
     */
    class MigrationState(private val prefs: SharedPreferences) {

        /**
         * Defaults to false when the flag was never written.
         */
        fun isSkipped(): Boolean = prefs.getBoolean(KEY_MIGRATION_SKIPPED, false)

        fun setSkipped(skipped: Boolean) {
            // apply() saves in the background, but the new value can be read from the preferences
            // right away.
            prefs.edit().putBoolean(KEY_MIGRATION_SKIPPED, skipped).apply()
        }
    }

    @JvmStatic
    fun getMigrationState(): MigrationState =
        MigrationState(getConfig().appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))

    /**
     * True once the account migration to the connected account was completed (the flag kept by
     * the user info storage).
     */
    @JvmStatic
    fun isVkConnectLinked(): Boolean = userInfoStorage.isLoading()

    /**
     * The keys of the signed-in session: the API credentials with the stored user's id; null when
     * signed out.
     */
    @JvmStatic
    fun getStorageKeys(): AuthData? {
        // A missing token means signed out; a missing profile gives UserId.DEFAULT.
        val token = ApiConfig.accessToken ?: return null
        return AuthData(token, getShortProfile()?.userId ?: UserId.DEFAULT, ApiConfig.secret)
    }

    /**
     * Starts a new auth session: the flow parameters of the previous one are not sent again.
     */
    @JvmStatic
    fun resetSession() {
        // All three are cleared together, so none of them leak into the next session.
        AnalyticsParams.setFlowType(null)
        AnalyticsParams.setFlowSource(null)
        AnalyticsParams.setProviderAppId(null)
    }

    /**
     * The access token is dropped from the API credentials.
     */
    @JvmStatic
    fun onTokenRemoved(context: Context) {
        // Clears both the token and the secret; the stored profile stays.
        ApiConfig.setCredentials(null, null)
    }

    /**
     * Forgets the account signed in with [accessToken]: its credentials and stored profile. Another
     * session's token is left alone.
     */
    @JvmStatic
    fun clearAccount(context: Context, accessToken: String) {
        // Plain string comparison; a null current token never matches.
        if (ApiConfig.accessToken != accessToken) return
        onTokenRemoved(context)
        userInfoStorage.setAuthData(null)
    }

    /**
     * Ends the session for [reason]: credentials and stored profile are dropped.
     */
    @JvmStatic
    fun logout(reason: AuthBlockReason) {
        ApiConfig.setCredentials(null, null)
        userInfoStorage.setAuthData(null)
        // Listeners are told after the credentials and the profile are cleared, so they see the
        // signed-out state.
        notifyListeners { it.onLoggedOut(reason) }
    }

    /**
     * Listeners of the account's auth events; AuthLib's notifications reach them too.
     */
    @JvmStatic
    fun addListener(listener: AuthListener2) {
        // A listener added twice is notified twice.
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: AuthListener2) {
        listeners.remove(listener)
    }

    /**
     * A listener that throws is logged and the others are still told.
     */
    @JvmStatic
    fun notifyListeners(action: (AuthListener2) -> Unit) {
        // Iterates a snapshot, so listeners added or removed during a round only count from the
        // next round on.
        listeners.toList().forEachCatching(AppLog::logException, action)
    }

    /**
     * The preferences file and key used by MigrationState.
     */
    private const val PREFS_NAME = "com.vk.superappkit.account"
    private const val KEY_MIGRATION_SKIPPED = "migrationSkipped"
}
