/*
 * Default status bar controller that holds a listener, a base status config and an override
 * config, which subclasses read and write through the protected accessors. Its style, color, reset
 * and apply calls do nothing, and it reports itself as not fragment-based, so subclasses supply
 * all window changes.
 */
package app.statusbar

import config.StatusBarConfig

internal open class BaseStatusBarController : StatusBarController {
    private var listener: StatusBarController.StatusBarListener? = null
    private var statusConfig: StatusBarConfig? = null
    private var overrideConfig: StatusBarConfig? = null
    private var enabled = false

    /**
     * Only an override config counts as a custom style, so a stored status config alone returns
     * false.
     */
    override fun hasCustomStyle() = overrideConfig != null

    override fun setStyle(style: String) {
    }

    override fun applyColorAppearance(color: Int) {
    }

    override fun setListener(listener: StatusBarController.StatusBarListener) {
        this.listener = listener
    }

    protected fun getListener() = listener

    protected fun getStatusConfig() = statusConfig

    protected fun getOverrideConfig() = overrideConfig

    protected fun setStatusConfig(statusConfig: StatusBarConfig?) {
        this.statusConfig = statusConfig
    }

    protected fun setOverrideConfig(overrideConfig: StatusBarConfig?) {
        this.overrideConfig = overrideConfig
    }

    open fun isEnabled() = enabled

    override fun reset() {
    }

    override fun apply(config: StatusBarConfig, isStatusConfig: Boolean) {
    }

    override fun isFragmentBased() = false
}
