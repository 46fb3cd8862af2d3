/*
 * Pages through results one call at a time, passing the previous result's order id (null on the
 * first call) into call. Paging stops once a result is loaded or maxRequests calls have been made.
 * The count, the stored result and the call itself are guarded by one lock.
 */
package app.superapp.browser

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class LimitedPager<T : SubscriptionInfo>(
        private val maxRequests: Int,
        private val call: (Int?) -> Observable<T>
) : Pager<T> {

    private var count = 0
    private var result: T? = null
    private val lock = Any()

    override fun nextRequest(): Single<Pager<T>> {
        val source = synchronized(lock) {
            val current = result
            ++count
            call.invoke(current?.getOrderId())
        }
        return source.firstOrError().doOnSuccess {
            synchronized(lock) {
                result = it
            }
        }.map {
            this
        }
    }

    override fun hasNext(): Boolean {
        synchronized(lock) {
            // True before any result exists. With maxRequests 3, an unloaded result after three
            // calls ends paging.
            return result == null || (!result!!.isLoaded() && count < maxRequests)
        }
    }

    override fun value(): T {
        return synchronized(lock) {
            // Holds a value only after a request has succeeded.
            result!!
        }
    }

}
