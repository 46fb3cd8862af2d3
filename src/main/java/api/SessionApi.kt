/*
 * Declares session checks and updates keyed by a session id string, plus deletion by numeric user
 * id. Each call returns an Observable, with touchSession typed as Any.
 */
package api

import io.reactivex.rxjava3.core.Observable

/** @name SessionApi */
interface SessionApi {
    fun hasSession(sessionId: String): Observable<Boolean>

    fun closeSession(sessionId: String): Observable<Boolean>

    fun restoreSession(sessionId: String): Observable<Boolean>

    fun touchSession(sessionId: String, timestamp: Long): Observable<Any>

    fun refreshSession(sessionId: String): Observable<Boolean>

    fun deleteSession(userId: Long): Observable<Boolean>
}
