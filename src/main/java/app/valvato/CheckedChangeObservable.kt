/*
 * Turns a CompoundButton's checked state into an Rx stream. Through ValueObservable, a subscriber
 * first gets the current state, then each change from the listener until disposal. The listener
 * replaces any other OnCheckedChangeListener on the button, and disposing sets it to null, so one
 * button serves one subscriber at a time.
 */
package app.valvato

import android.widget.CompoundButton
import io.reactivex.rxjava3.android.MainThreadDisposable
import io.reactivex.rxjava3.core.Observer

class CheckedChangeObservable(private val button: CompoundButton) : ValueObservable<Boolean>() {

    override fun currentValue() = button.isChecked

    override fun subscribeListener(observer: Observer<in Boolean>) {
        val listener = CheckedChangeListener(button, observer)
        // `onSubscribe` comes before attaching, so the observer can dispose before the listener is
        // ever installed.
        observer.onSubscribe(listener)
        button.setOnCheckedChangeListener(listener)
    }

    private class CheckedChangeListener(
        private val button: CompoundButton,
        private val observer: Observer<in Boolean>
    ) : MainThreadDisposable(), CompoundButton.OnCheckedChangeListener {
        override fun onDispose() {
            button.setOnCheckedChangeListener(null)
        }

        override fun onCheckedChanged(view: CompoundButton, checked: Boolean) {
            // Guards against changes delivered after disposal but before `onDispose` has cleared
            // the listener.
            if (!isDisposed()) {
                observer.onNext(checked)
            }
        }
    }
}
