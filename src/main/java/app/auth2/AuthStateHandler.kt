/*
 * Saves and loads one optional string per Context and AuthRequest. With DEFAULT every save is
 * dropped and load returns null, so callers must treat null as nothing stored.
 */
package app.auth2

import android.content.Context
import app.auth.request.AuthRequest

interface AuthStateHandler {

    fun save(context: Context, authState: AuthRequest, value: String?)

    fun load(context: Context, authState: AuthRequest): String?

    companion object {

        // does nothing and stores nothing
        val DEFAULT: AuthStateHandler = object : AuthStateHandler {
            override fun save(context: Context, authState: AuthRequest, value: String?) {}

            override fun load(context: Context, authState: AuthRequest): String? = null
        }
    }
}
