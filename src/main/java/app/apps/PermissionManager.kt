/*
 * Declares checks for whether a permission is granted, both now and as an observable stream; each
 * permission carries a string key.
 */
package app.apps

import io.reactivex.rxjava3.core.Observable

interface PermissionManager {
    fun isGranted(permission: Permission): Boolean
    fun observeGranted(permission: Permission): Observable<Boolean>

    enum class Permission(val key: String) {
        GEO("geo_data"),
        PHONE("phone_number"),
        EMAIL("email"),
        MICROPHONE("microphone"),
    }
}
