/*
 * Streams text changes of a TextView. On subscribe, ValueObservable first emits a snapshot of the
 * current text with `start`, `before` and `count` all 0, then the watcher emits one event per
 * `onTextChanged` until disposed. Unlike CheckedChangeObservable, it adds a watcher instead of
 * replacing a listener, so several subscribers can observe one view. After every edit the watcher
 * strips all MetricAffectingSpan instances from the text, removing size or typeface styling.
 */
package app.valvato

import android.text.Editable
import android.text.TextWatcher
import android.text.style.MetricAffectingSpan
import android.widget.TextView
import io.reactivex.rxjava3.android.MainThreadDisposable
import io.reactivex.rxjava3.core.Observer

class TextViewTextObservable(private val view: TextView) : ValueObservable<TextChangeEvent>() {

    /**
     * The zeros mark a snapshot of the whole current text, not a change range.
     */
    override fun currentValue(): TextChangeEvent =
        TextChangeEvent.create(view, view.text, 0, 0, 0)

    override fun subscribeListener(observer: Observer<in TextChangeEvent>) {
        val watcher = TextWatcherListener(view, observer)
        observer.onSubscribe(watcher)
        view.addTextChangedListener(watcher)
    }

    class TextWatcherListener(
        private val view: TextView,
        private val observer: Observer<in TextChangeEvent>
    ) : MainThreadDisposable(), TextWatcher {

        /**
         * Removes only this watcher; other subscribers' watchers stay attached.
         */
        override fun onDispose() = view.removeTextChangedListener(this)

        override fun afterTextChanged(editable: Editable) {
            // Runs on every edit without checking `isDisposed`. Text pasted with size or typeface
            // spans loses them as soon as the change completes.
            val spans = editable.getSpans(
                0, editable.length,
                MetricAffectingSpan::class.java
            )

            spans.forEach { span ->
                editable.removeSpan(span)
            }
        }

        override fun beforeTextChanged(
            charSequence: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
            // Do nothing
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {

            if (!isDisposed()) {
                // TextWatcher's `count` and `after` become the event's `before` and `count`. For
                // example, typing one character at index 3 gives `start` 3, `before` 0, `count` 1.
                observer.onNext(
                    TextChangeEvent.create(
                        view,
                        charSequence,
                        start,
                        count,
                        after
                    )
                )
            }
        }
    }
}
