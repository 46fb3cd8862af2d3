/*
 * Drives the status and navigation bars of the activity window that hosts a fragment. setStyle and
 * apply record either a base status config or an override config, set window and system UI flags
 * through WindowFlagsUtil, and then notify the listener. reset replays the override first, then
 * the base config. If neither is set, it only restores a transparent bar when enabled. Window
 * changes are made only while the fragment is added, and the decor view is laid out again only
 * when a flag actually changed.
 */
package app.statusbar

import android.graphics.Color
import android.view.Window
import androidx.fragment.app.Fragment
import config.StatusBarConfig
import device.ColorTools

internal open class FragmentStatusBarController(private val fragment: Fragment) : BaseStatusBarController() {
    private val ownsWindow = true

    /**
     * The override wins over the base config and is replayed as an override, so it stays in place
     * after a reset.
     */
    override fun reset() {
        when {
            getOverrideConfig() != null -> apply(getOverrideConfig()!!, false)
            getStatusConfig() != null -> apply(getStatusConfig()!!, true)
            else -> {
                if (isEnabled()) {
                    refreshWindowInsets()
                }
            }
        }
    }

    /**
     * The decor view is refreshed only when a flag changed, but the fragment's own view is always
     * asked to lay out and apply insets again.
     */
    private fun refreshWindowInsets() {
        if (fragment.isAdded) {
            fragment.activity?.window?.let { window ->
                val defaultColor = Color.TRANSPARENT
                if (WindowFlagsUtil.setStatusBarColor(window, defaultColor, ColorTools.useLightStatusBar(defaultColor))) {
                    refreshWindow(window)
                }
            }

            fragment.view?.run {
                requestLayout()
                requestApplyInsets()
            }
        }
    }

    /**
     * The stored status and navigation colors are kept and only the style is swapped. With no
     * prior config, the window's current status color is taken and no navigation color is set.
     */
    override fun setStyle(style: String) {
        val config =
            if (getStatusConfig() == null) {
                StatusBarConfig(
                    fragment.activity?.window?.statusBarColor,
                    style,
                    null
                )
            } else {
                StatusBarConfig(
                    getStatusConfig()!!.statusBarColor,
                    style,
                    getStatusConfig()!!.navigationBarColor
                )
            }
        setStatusConfig(config)
        // Clearing the override makes hasCustomStyle return false after an explicit style change.
        setOverrideConfig(null)

        if (fragment.isAdded) {
            fragment.activity?.window?.let {
                // Any style other than "light", including unknown strings, sets the
                // light-status-bar flag. "light" clears it.
                val inverted = style != "light"

                if (WindowFlagsUtil.setLightStatusBar(it, inverted)) {
                    refreshWindow(it)
                }
            }
        }

        // The listener hears about the config even when the fragment is not added and the window
        // was left untouched.
        getListener()?.onApplied(config, true)
    }

    override fun applyColorAppearance(color: Int) {
        if (fragment.isAdded) {
            fragment.activity?.window?.let { window ->
                val isLight = ColorTools.useLightNavigationBar(color)
                if (WindowFlagsUtil.setLightNavigationBar(window, isLight)) {
                    refreshWindow(window)
                }
            }
        }
    }

    override fun isFragmentBased() = ownsWindow

    /**
     * A status config replaces the base and drops any override. An override leaves the base in
     * place.
     */
    override fun apply(config: StatusBarConfig, isStatusConfig: Boolean) {
        if (isStatusConfig) {
            setStatusConfig(config)
            setOverrideConfig(null)
        } else {
            setOverrideConfig(config)
        }

        if (fragment.isAdded) {
            fragment.activity?.window?.let { window ->
                val inverted = config.style != "light"
                var needsRefresh = WindowFlagsUtil.setLightStatusBar(window, inverted)

                // While enabled, the status bar is forced to transparent and the config's status
                // color is ignored.
                if (isEnabled()) {
                    window.statusBarColor = Color.TRANSPARENT
                } else {
                    if (config.statusBarColor != null) {
                        window.statusBarColor = config.statusBarColor!!
                    }
                }

                // The navigation flags follow the navigation color's brightness, and that color is
                // written to the window.
                if (config.navigationBarColor != null) {
                    val isLight = ColorTools.useLightNavigationBar(config.navigationBarColor!!)
                    if (WindowFlagsUtil.setLightNavigationBar(window, isLight)) {
                        needsRefresh = true
                    }
                    window.navigationBarColor = config.navigationBarColor!!
                }

                // Setting colors alone never triggers a refresh. Only a flag change does.
                if (needsRefresh) {
                    refreshWindow(window)
                }
            }
        }

        getListener()?.onApplied(config, isStatusConfig)
    }

    /**
     * Layout and insets are requested again so that changed system UI flags take effect on the
     * decor view.
     */
    private fun refreshWindow(window: Window) {
        window.decorView?.requestLayout()
        window.decorView?.requestApplyInsets()
    }
}
