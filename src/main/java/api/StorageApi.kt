/*
 * Declares key-value storage calls scoped by a numeric user id: a batch read and a key listing
 * returning JSONArray, and a single write returning Boolean.
 */
package api

import io.reactivex.rxjava3.core.Observable
import org.json.JSONArray

/** @name StorageApi */
interface StorageApi {
    fun fetchValues(keys: Array<String>, userId: Long, forceRefresh: Boolean): Observable<JSONArray>

    fun storeValue(key: String, value: String, userId: Long, silent: Boolean): Observable<Boolean>

    fun fetchList(userId: Long, fromScratch: Boolean, flags: Int, extra: Int): Observable<JSONArray>
}
