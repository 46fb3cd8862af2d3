/*
 * toWritableMap builds a new map on each call, holding only the token under the key token.
 */
package token

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * A silent-sign-in token as the JavaScript side receives it: {"token": ...}.
 */
data class SilentToken(val token: String) {
    fun toWritableMap(): WritableMap = Arguments.createMap().apply {
        putString("token", token)
    }
}
