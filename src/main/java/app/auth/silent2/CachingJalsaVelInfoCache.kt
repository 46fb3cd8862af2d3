/*
 * Wraps a provider and keeps its last fetched list of auth info items in one volatile field that
 * several threads share. updateCache runs the fetch on the caller's executor and stores the result
 * there. A failed fetch stores null. The callback then learns on the main thread whether the list
 * is non-empty. getJalsaVelInfos and hasJalsaVelInfo read the field first. Other calls go straight
 * to the wrapped provider, and clearCache empties the field so reads fall back to that provider
 * again.
 */
package app.auth.silent2

import android.os.Handler
import android.os.Looper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import jalsavel.AuthInfoItem
import java.util.concurrent.Executor

internal class CachingJalsaVelInfoCache(
        private val original: JalsaVelInfoProvider
) : JalsaVelInfoCache {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The field is written on the executor thread and read from others, so it is volatile.
     */
    @Volatile
    private var cachedInfos: List<AuthInfoItem>? = null

    override fun getProvider(): JalsaVelInfoProvider {
        return original
    }

    override fun getDefaultTimeout(): Long {
        return getProvider().getDefaultTimeout()
    }

    override fun updateCache(
            timeout: Long,
            executor: Executor,
            callback: ((Boolean) -> Unit)?
    ): Disposable {
        // Fetches on the given executor and delivers the result on the main thread;
        // disposing the returned handle cancels delivery.
        val disposable = Observable.fromCallable {
            // Runs on the executor thread, so the provider call may block there for up to the
            // timeout.
            fetchJalsaVelInfos(timeout = timeout)
        }.subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result -> notifyResult(callback = callback, result = result) }
        return disposable
    }

    override fun getJalsaVelInfos(timeout: Long): List<AuthInfoItem> {
        // Reading the field once means the null check and the return use the same value, even if
        // clearCache runs in between.
        val cached = cachedInfos
        if (cached != null) {
            return cached
        }
        // The fallback result is returned but not stored, so only updateCache fills the cache.
        return getProvider().getJalsaVelInfos(timeout = timeout)
    }

    override fun getCachedInfos(): List<AuthInfoItem>? {
        return cachedInfos
    }

    override fun clearCache() {
        cachedInfos = null
    }

    override fun clear2() {
        return getProvider().clear2()
    }


    override fun hasJalsaVelInfo(): Boolean {
        val cached = cachedInfos
        // A non-empty cache answers true. An empty or null cache uses the interface default, not
        // the wrapped provider's answer.
        return (cached != null && cached.isNotEmpty()) || super.hasJalsaVelInfo()
    }

    private fun fetchJalsaVelInfos(timeout: Long): Boolean {
        var infos: List<AuthInfoItem>?
        try {
            infos = getProvider().getJalsaVelInfos(timeout = timeout)
        } catch (e: Throwable) {
            // A throwing provider leaves null, so a failed refresh drops any older list rather
            // than keeping it.
            infos = null
        }
        cachedInfos = infos
        // A null result gives false and so does an empty list, while one item gives true. An empty
        // list is still cached and returned by getJalsaVelInfos.
        return !infos.isNullOrEmpty()
    }

    private fun notifyResult(callback: ((Boolean) -> Unit)?, result: Boolean) {
        if (callback != null) {
            callback(result)
        }
    }
}
