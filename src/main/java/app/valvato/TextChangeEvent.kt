/*
 * Immutable record of one text change on a TextView, with fields in the order `create` receives
 * them.
 */
package app.valvato

import android.widget.TextView

abstract class TextChangeEvent {
    abstract val view: TextView
    abstract val text: CharSequence
    abstract val start: Int
    /**
     * TextViewTextObservable fills `before` with the replaced length and `count` with the inserted
     * length; its initial snapshot uses 0 for both, and for `start`.
     */
    abstract val before: Int
    abstract val count: Int

    companion object {
        /**
         * The implementation class is private, so this internal factory is the only way to build
         * an event.
         */
        internal fun create(
            view: TextView,
            text: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ): TextChangeEvent = TextChangeEventImpl(view, text, start, before, count)
    }


    private class TextChangeEventImpl(
        override val view: TextView,
        override val text: CharSequence,
        override val start: Int,
        override val before: Int,
        override val count: Int
    ) : TextChangeEvent()
}
