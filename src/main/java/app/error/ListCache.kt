package app.error

import android.os.Handler
import android.os.Looper
import serialize.Parcel2
import ex.c_2
import fx.Observable
import fx.r_2
import fx.s_2
import gx.d_2
import java.lang.ref.SoftReference
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * Simple app level cache that keeps lists in soft references
 */
object ListCache {
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var helper: Any

    private lateinit var cache: MutableMap<String, SoftReference<Any>>

    private val cacheLock = ReentrantReadWriteLock()

    private lateinit var operationSchedulerProvider: () -> r_2
    /**
     * The scheduler is resolved on first use, so operationSchedulerProvider must be set before
     * that.
     */
    private val executorScheduler by lazy { operationSchedulerProvider.invoke() }

    private lateinit var errorLogger: (Throwable) -> Unit

    private fun <T : Parcel2.SerializableItem> writeCache(key: String, list: ArrayList<T>) {
        cacheLock.write {
            // helper is never assigned in this object, so this access throws
            helper
        }
    }

    private fun <T : Parcel2.SerializableItem> readCache(key: String): List<T> {
        // A hit is wrapped in a fresh SoftReference only when non-empty; a miss or a cleared
        // reference falls through to the locked read.
        val cachedList = cache[key]?.get() as List<T>?
        if (cachedList?.isNotEmpty() == true) cache[key] = SoftReference(cachedList)
        return cachedList ?: cacheLock.readLock().withLock {
            // helper is never assigned in this object, so this access throws
            helper
            listOf()
        }
    }

    /**
     * A list still held in memory is emitted at once; otherwise it is read on the executor
     * scheduler.
     */
    fun <T : Parcel2.SerializableItem> observeList(key: String): Observable<List<T>> =
        cache[key]?.get()
            ?.let { Observable.S(it as List<T>) }
            ?: Observable.P { readCache<T>(key) }
                .i0(executorScheduler)
                .V(c_2.e())

    fun <T : Parcel2.SerializableItem> put(key: String, value: List<T>) {
        // The copy is cached, so later changes to the caller's list do not reach the cache.
        val arrayList = ArrayList(value)
        cache[key] = SoftReference(arrayList)

        // Writing runs off the caller's thread, and failures go to errorLogger.
        s_2.s { writeCache(key, arrayList) }
            .C(executorScheduler)
            .withErrorHandling()
    }

    private fun noOp(ignore: Any) {}

    private fun s_2<*>.withErrorHandling(): d_2 =
        A(::noOp, errorLogger)

    interface Cacheable
}
