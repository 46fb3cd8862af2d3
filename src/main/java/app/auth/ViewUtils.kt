package app.auth

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.core.graphics.ColorUtils
import device.KeyboardUtils
import device.SystemInfo
import kotlin.math.floor

/**
 * Утилиты для работы с View и UI
 */
object ViewUtils {
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Получить User-Agent строку
     */
    fun getUserAgent(): String = SystemInfo.getUserAgent()

    /**
     * Конвертировать dp в px
     */
    fun dpToPx(dp: Float): Int {
        val density = Resources.getSystem().displayMetrics.density
        // Rounds down, so 0.5dp at density 1.5 gives floor(0.75) = 0 px, not 1.
        return floor((dp * density).toDouble()).toInt()
    }

    /**
     * Инициализировать контекст для KeyboardUtils
     */
    fun initContext(context: Context) {
        KeyboardUtils.initContext(context)
    }

    /**
     * Check if background color is light
     */
    fun isLightBackground(view: View?): Boolean {
        val drawable = view?.background
        if (drawable is ColorDrawable) {
            val color = drawable.color
            return isColorLight(color)
        }

        // With no view, no background, or a non-solid background, the background is treated as
        // light.
        return true
    }

    /**
     * Check if color is light
     */
    fun isColorLight(color: Int): Boolean {
        // Luminance is 0..1; exactly 0.5 counts as light.
        return ColorUtils.calculateLuminance(color) >= 0.5
    }

    /**
     * Выполнить действие после задержки на главном потоке.
     * Если уже на главном потоке с нулевой задержкой, выполняет действие немедленно.
     *
     * @param action действие для выполнения
     * @param delayMillis задержка в миллисекундах
     */
    fun postDelayed2(action: Runnable, delayMillis: Long) {
        // Runs inline only when both hold; a zero delay from another thread is still posted, and
        // any delay on the main thread is queued.
        if (Looper.myLooper() == Looper.getMainLooper() && delayMillis == 0L) {
            action.run()
        } else {
            mainHandler.postDelayed(action, delayMillis)
        }
    }

    /**
     * Управление цветами SystemBar
     */
    fun setLightStatusBar(window: Window?, isLight: Boolean) {
        // Despite the name, this toggles the light navigation-bar flag, and only on API 26 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && window != null) {
            val decorView = window.decorView
            var flags = decorView.systemUiVisibility
            flags = if (isLight) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
            decorView.systemUiVisibility = flags
        }
    }

    fun setLightStatusBarForView(view: View?, isLight: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && view != null) {
            // Checks the view's context and at most one ContextWrapper layer; a deeper wrapper
            // chain finds no Activity and does nothing.
            var context: Context? = view.context as? Activity
            if (context == null) {
                val contextWrapper = view.context as? ContextWrapper
                context = contextWrapper?.baseContext
            }

            if (context is Activity) {
                val window = context.window
                if (window != null) {
                    setLightStatusBar(window, isLight)
                }
            }
        }
    }

    /**
     * Despite the name, this toggles the light status-bar flag on the view, for API 23 and above.
     */
    fun setLightNavigationBar(view: View?, isLight: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view != null) {
            val flags = view.systemUiVisibility
            view.systemUiVisibility = if (isLight) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /**
     * Запрашивает фокус для view и показывает клавиатуру, как только окно имеет фокус
     */
    fun requestFocusWhenWindowReady(view: View) {
        // Запрашиваем фокус немедленно
        view.requestFocus()

        // If the window already has focus, no listener is added.
        if (view.hasWindowFocus()) {
            showKeyboard(view)
        } else {
            // Если окно ещё не имеет фокуса, показываем клавиатуру после его получения
            view.viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    if (hasFocus) {
                        showKeyboard(view)
                        // Removed after the first gain of focus, so the keyboard is requested only
                        // once per call.
                        view.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                    }
                }
            })
        }
    }

    // =====
    // keyboard
    // =====
    fun showKeyboard(view: View) {
        KeyboardUtils.showKeyboard(view)
    }
    
    /**
     * Конвертировать sp (scalable pixels) в px
     * Использовать для текстовых размеров, которые должны масштабироваться с настройками пользователя
     */
    fun spToPx(sp: Float): Int {
        val scaledDensity = Resources.getSystem().displayMetrics.scaledDensity
        // Adds 0.5 before truncating, rounding to nearest: 14sp at scaledDensity 2.625 gives 36.75
        // + 0.5 = 37.
        return (sp * scaledDensity + 0.5f).toInt()
    }

    /**
     * Конвертировать sp (scalable pixels) в px (Int)
     */
    fun spToPxInt(sp: Int): Int {
        return spToPx(sp.toFloat())
    }
}
