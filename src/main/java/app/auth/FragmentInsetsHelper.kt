package app.auth

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowInsets
import androidx.fragment.app.Fragment

/**
 * Helper для работы с системными insets (StatusBar, NavigationBar) в фрагментах.
 *
 * Инкапсулирует логику обработки WindowInsets и управления видимостью SystemBars.
 *
 * **Использование:**
 * ```kotlin
 * class MyFragment : Fragment() {
 *     private val insetsHelper = FragmentInsetsHelper(this)
 *
 *     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
 *         insetsHelper.setupInsetsListener(view)
 *     }
 * }
 * ```
 *
 * **Note:** Этот класс использует [ViewUtils] для управления StatusBar и NavigationBar.
 */
open class FragmentInsetsHelper(private val fragment: Fragment) {

    /**
     * Настраивает обработчик WindowInsets для view.
     *
     * Передаёт полученные insets в [InsetsObserver] и затем в саму view.
     */
    @Suppress("DEPRECATION")
    fun setupInsetsListener(view: View) {
        // The Rect is built only to notify InsetsObserver; the returned value is ignored.
        view.setOnApplyWindowInsetsListener { _, insets ->
            getInsetsRect(insets)

            // The view still applies the insets itself, so fitsSystemWindows padding keeps working
            // after the listener takes over.
            view.onApplyWindowInsets(insets)

            // Insets are returned unconsumed, so they continue to propagate.
            insets
        }
        view.fitsSystemWindows = true
        // This replaces all existing visibility flags, clearing any light-bar flags set earlier;
        // updateInsets must run afterwards to restore them.
        view.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
    }

    /**
     * Извлекает Rect с insets из WindowInsets.
     *
     * @param insets WindowInsets
     * @return Rect с размерами systemWindowInsets
     */
    fun getInsetsRect(insets: WindowInsets): Rect {
        return consumeInsets(
            Rect(
                insets.systemWindowInsetLeft,
                insets.systemWindowInsetTop,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
        )
    }

    /**
     * Передаёт insets в [InsetsObserver].
     *
     * @param insets Rect с insets
     */
    fun consumeInsets(insets: Rect): Rect {
        InsetsObserver.onInsetsChanged(insets)
        return insets
    }

    /**
     * Обрабатывает изменение видимости клавиатуры.
     *
     * При скрытии клавиатуры обновляет цвета StatusBar и NavigationBar в соответствии с цветом фона.
     *
     * @param isKeyboardVisible true - клавиатура показана, false - скрыта
     */
    fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        // Bar colours are left unchanged while the keyboard shows.
        if (!isKeyboardVisible) {
            val view = fragment.view
            val isLightBackground = ViewUtils.isLightBackground(view)

            updateStatusBar(isLightBackground)
            updateNavigationBar(isLightBackground)
        }
    }

    fun updateInsets() {
        val view = fragment.view
        val isLightBackground = ViewUtils.isLightBackground(view)

        updateStatusBar(isLightBackground)
        updateNavigationBar(isLightBackground)

        // Triggers the listener again, so InsetsObserver receives the current insets.
        fragment.view?.requestApplyInsets()
    }

    /**
     * Переключает светлый режим системной панели через [ViewUtils.setLightStatusBarForView].
     *
     * @param isLight true - светлый, false - темный
     */
    protected fun setStatusBarLight(isLight: Boolean) {
        ViewUtils.setLightStatusBarForView(fragment.view, isLight)
    }

    /**
     * Переключает светлый режим системной панели через [ViewUtils.setLightNavigationBar].
     *
     * @param isLight true - светлый, false - темный
     */
    protected fun setNavigationBarLight(isLight: Boolean) {
        ViewUtils.setLightNavigationBar(fragment.view, isLight)
    }

    protected open fun updateNavigationBar(isLightBackground: Boolean) {
        // The helper names are crossed: setStatusBarLight ends up setting the light navigation-bar
        // flag, matching this method's name.
        setStatusBarLight(isLightBackground)

        // Colours are copied only from a solid ColorDrawable background; other backgrounds leave
        // the window unchanged.
        fragment.activity?.window?.also { window ->
            (fragment.view?.background as? ColorDrawable)?.color?.also { color ->
                window.navigationBarColor = color
                window.setBackgroundDrawable(ColorDrawable(color))
            }
        }
    }

    protected open fun updateStatusBar(isLightBackground: Boolean) {
        // This goes through ViewUtils.setLightNavigationBar, which sets the light status-bar flag.
        setNavigationBarLight(isLightBackground)

        fragment.activity?.window?.also { window ->
            window.statusBarColor = Color.TRANSPARENT
        }
    }
}
