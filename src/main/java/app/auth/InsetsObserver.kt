package app.auth

import device.DimensionUtils
import android.graphics.Rect

/**
 * Observer для отслеживания изменений нижнего системного inset
 * и визуального состояния клавиатуры
 *
 * Отслеживает:
 * - Высоту нижнего inset
 * - Визуальное состояние клавиатуры (открыта/закрыта) на основе высоты bottom inset
 */
object InsetsObserver {
    private var insetsBottom: Int = 0

    interface KeyboardObserver {
        fun onKeyboardShown(height: Int)
        fun onKeyboardHidden()
    }

    /**
     * Computed once when the object is first used; a later density change does not update it.
     */
    private val keyboardThreshold = DimensionUtils.dpToPx(100)

    /**
     * A set, so adding the same observer twice notifies it once. It holds strong references, and
     * each observer must call removeObserver.
     */
    private val observers: MutableSet<KeyboardObserver> = mutableSetOf()

    fun addObserver(observer: KeyboardObserver) {
        this.observers.add(observer)
    }

    fun removeObserver(observer: KeyboardObserver) {
        this.observers.remove(observer)
    }

    /**
     * Проверяет, видна ли клавиатура визуально на экране
     *
     * Использует высоту bottom inset для определения визуального состояния.
     * bottom inset включает размеры:
     * - Navigation bar (если клавиатура скрыта)
     * - Keyboard (если клавиатура открыта)
     *
     * Клавиатура считается видимой, если bottom inset больше порога в 100dp.
     *
     * @return true, если клавиатура визуально видна на экране
     */
    val isKeyboardVisible: Boolean get() = insetsBottom > keyboardThreshold

    /**
     * Falls back to the threshold value when no inset has been seen yet (bottom is 0).
     */
    val keyboardHeight: Int get() = if (insetsBottom == 0) keyboardThreshold else insetsBottom

    /**
     * Вызывается при изменении insets
     * Уведомляет наблюдателей, если высота bottom inset изменилась
     */
    fun onInsetsChanged(insets: Rect) {
        // Unchanged bottom insets are ignored, so observers hear about each distinct height only
        // once.
        if (insets.bottom == insetsBottom) {
            return
        }

        insetsBottom = insets.bottom

        // Any change under the threshold reports hidden, even a change between two navigation-bar
        // heights.
        if (insetsBottom > keyboardThreshold) {
            for (observer in observers) observer.onKeyboardShown(insetsBottom)
        } else {
            for (observer in observers) observer.onKeyboardHidden()
        }
    }
}
