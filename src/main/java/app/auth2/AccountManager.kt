package app.auth2

import account.dto.ShortProfile
import al.AuthWidgetMode
import app.auth.AuthType
import app.core.DeviceInfo

/**
 * The kit's account state: the auth settings the host gave at start (SdkSession), the stored user
 * info and the listeners of auth results (kept by AuthLib).
 */
object AccountManager {

    private var config: PayCheckoutHandler? = null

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
        this.config = config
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
}
