/*
 * Implements StorageApi by passing each call's arguments unchanged and in order to one storage
 * request. That request is converted with the core toObservable extension, and the api manager is
 * not named.
 */
package api

import app.storage.StorageGetKeysRequest
import app.storage.StorageGetRequest
import app.storage.StorageSetRequest
import core.toObservable
import io.reactivex.rxjava3.core.Observable
import org.json.JSONArray

/** @name StorageApiImpl */
open class StorageApiImpl : StorageApi {
    override fun fetchValues(keys: Array<String>, userId: Long, forceRefresh: Boolean): Observable<JSONArray> {
        return StorageGetRequest(keys, userId, forceRefresh).toObservable()
    }

    /**
     * This fourth parameter is named silent in StorageApi. Kotlin lets an override rename it, but
     * a named argument must use the name from the type the call goes through.
     */
    override fun storeValue(key: String, value: String, userId: Long, forceRefresh: Boolean): Observable<Boolean> {
        return StorageSetRequest(key, value, userId, forceRefresh).toObservable()
    }

    override fun fetchList(userId: Long, fromScratch: Boolean, flags: Int, extra: Int): Observable<JSONArray> {
        return StorageGetKeysRequest(userId, fromScratch, flags, extra).toObservable()
    }
}
