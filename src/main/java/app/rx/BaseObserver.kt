/*
 * Lets subscribers override only the callbacks they need; errors are dropped unless onError is
 * overridden, and completion is forwarded to onCompleted.
 */
package app.rx

import io.reactivex.rxjava3.observers.DisposableObserver

/**
 * An observer whose callbacks all default to doing nothing; completion comes to onCompleted.
 */
abstract class BaseObserver<T : Any> : DisposableObserver<T>() {

    override fun onNext(t: T) {}

    override fun onError(e: Throwable) {}

    override fun onComplete() = onCompleted()

    open fun onCompleted() {}
}
