/*
 * Base for observables backed by a view: subscribing directly registers the listener and then
 * emits the current value. `asObservable` registers the listener only, so its subscribers see
 * later changes alone.
 */
package app.valvato

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

abstract class ValueObservable<T : Any> : Observable<T>() {

    protected abstract fun currentValue(): T
    protected abstract fun subscribeListener(observer: Observer<in T>)

    override fun subscribeActual(observer: Observer<in T>) {
        subscribeListener(observer)
        // The listener is registered before the current value is emitted, so a change made after
        // registration is delivered rather than lost.
        observer.onNext(currentValue())
    }

    fun asObservable(): Observable<T> = DelegatingObservable()

    private inner class DelegatingObservable : Observable<T>() {
        // Skips `currentValue`, so no initial emission happens on this path.
        override fun subscribeActual(observer: Observer<in T>) = subscribeListener(observer)
    }

}
