/*
 * Declares loading a cached item or a cached page by integer type, each as a Single.
 */
package api

import app.cache.CachedItem
import app.cache.CachedPage
import io.reactivex.rxjava3.core.Single

/** @name CacheApi */
interface CacheApi {
    fun loadCached(type: Int): Single<CachedItem>

    fun loadCachedPage(type: Int, forceRefresh: Boolean): Single<CachedPage>
}
