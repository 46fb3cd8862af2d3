/*
 * Keeps lists in memory through soft references, so the garbage collector may reclaim them under
 * memory pressure. put stores a copy right away and hands the persistent write to a background
 * scheduler. observeList emits a cached list synchronously if one is still held; otherwise it
 * reads on that scheduler and delivers on the main thread. A read-write lock separates the
 * background writes from the reads.
 */
package app.error

import android.os.Handler
import android.os.Looper
import serialize.Parcel2
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * Simple app level cache that keeps lists in soft references
 */
object ListCache {
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var helper: Any

    /**
     * Concurrent map, because it is touched from the caller's thread in put and observeList and
     * from the scheduler thread in readCache.
     */
    private var cache: MutableMap<String, SoftReference<Any>> = ConcurrentHashMap()

    private val cacheLock = ReentrantReadWriteLock()

    private lateinit var operationSchedulerProvider: () -> Scheduler
    /**
     * Lazy, so the provider is invoked once on first use and that Scheduler is reused.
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
        // A non-empty hit is stored again under a fresh SoftReference, and an empty or missing
        // entry is not refreshed.
        val cachedList = cache[key]?.get() as List<T>?
        if (cachedList?.isNotEmpty() == true) cache[key] = SoftReference(cachedList)
        return cachedList ?: cacheLock.readLock().withLock {
            // helper is never assigned in this object, so this access throws
            helper
            listOf()
        }
    }

    /**
     * A hit here emits immediately on the subscriber's thread with no scheduler hop.
     */
    fun <T : Parcel2.SerializableItem> observeList(key: String): Observable<List<T>> =
        cache[key]?.get()
            ?.let { Observable.just(it as List<T>) }
            ?: Observable.fromCallable { readCache<T>(key) }
                .subscribeOn(executorScheduler)
                .observeOn(AndroidSchedulers.mainThread())

    fun <T : Parcel2.SerializableItem> put(key: String, value: List<T>) {
        // Copies the list, so later changes to the caller's list do not affect the cached entry.
        val arrayList = ArrayList(value)
        cache[key] = SoftReference(arrayList)

        // Fire-and-forget: the returned Disposable is dropped, and failures go only to
        // errorLogger.
        Single.fromCallable { writeCache(key, arrayList) }
            .subscribeOn(executorScheduler)
            .withErrorHandling()
    }

    private fun noOp(ignore: Any) {}

    /**
     * Success values are discarded by noOp.
     */
    private fun Single<*>.withErrorHandling(): Disposable =
        subscribe(::noOp, errorLogger)

    interface Cacheable
}
