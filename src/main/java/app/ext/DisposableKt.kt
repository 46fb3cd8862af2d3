package app.ext

import reactive.DisposableBag
import reactive.Subscription

/**
 * Returns the same subscription so registration can be chained.
 */
fun Subscription.addTo(compositeDisposable: DisposableBag): Subscription {
    compositeDisposable.add(this)
    return this
}
