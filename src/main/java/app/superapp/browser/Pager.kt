/*
 * A stepwise loader: request the next step, check whether more remain, and read the current value.
 */
package app.superapp.browser

import io.reactivex.rxjava3.core.Single

interface Pager<T> {

    fun nextRequest(): Single<Pager<T>>

    fun hasNext(): Boolean

    fun value(): T

}
