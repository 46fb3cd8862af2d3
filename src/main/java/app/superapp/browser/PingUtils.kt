/*
 * Polls a pager until it reports no next step, then emits the pager's value.
 */
package app.superapp.browser

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import java.util.concurrent.TimeUnit

private fun <T : Any> resolvePing(pager: Pager<T>): MaybeSource<T> {
    return if (pager.hasNext()) pager.delayedPing() else Maybe.just(pager.value())
}

/**
 * Each round waits the given delay in milliseconds (200 by default) after a successful request,
 * then either polls again or emits the value.
 */
fun <T : Any> Pager<T>.delayedPing(delay: Long = 200L): Maybe<T> {
    val next = nextRequest()
    val delayed = next.delay(delay, TimeUnit.MILLISECONDS)
    val mapped = delayed.flatMapMaybe {
        resolvePing(it)
    }
    return mapped
}
