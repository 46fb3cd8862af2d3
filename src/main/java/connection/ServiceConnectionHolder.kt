/*
 * Shared between the binding callback and the threads waiting in connect. The latch marks the
 * first connection, and the volatile api makes its latest value visible to every thread.
 */
package connection

import android.content.ServiceConnection
import java.util.concurrent.CountDownLatch

/**
 * One bound service of a BaseConnectionManager: its connection, and its api once connected (the
 * latch opens then, or on unbind).
 */
class ServiceConnectionHolder<T> {

    val latch = CountDownLatch(1)

    @Volatile
    var api: T? = null

    lateinit var serviceConnection: ServiceConnection
}
