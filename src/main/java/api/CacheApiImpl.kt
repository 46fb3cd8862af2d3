/*
 * Each method builds one cache request from its arguments and converts it with the core toSingle
 * extension. Every call therefore returns a Single, and the api manager is not used.
 */
package api

import app.cache.CachedItem
import app.cache.CachedPage
import app.cache.LoadCachedPageRequest
import app.cache.LoadCachedRequest
import core.toSingle
import io.reactivex.rxjava3.core.Single

/** @name CacheApiImpl */
open class CacheApiImpl : CacheApi {
    override fun loadCached(type: Int): Single<CachedItem> {
        return LoadCachedRequest(type).toSingle()
    }

    override fun loadCachedPage(type: Int, forceRefresh: Boolean): Single<CachedPage> {
        return LoadCachedPageRequest(type, forceRefresh).toSingle()
    }
}
