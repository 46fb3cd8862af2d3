package app.auth2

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
        get() = currentAuthMode() != AuthType.NONE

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
    fun currentAuthMode(): AuthType = config?.authType ?: AuthType.NONE
}
