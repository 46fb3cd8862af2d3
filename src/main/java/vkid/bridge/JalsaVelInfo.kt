/*
 * Pairs a silent token with a uuid and turns both into a React Native map for JavaScript.
 */
package vkid.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import token.SilentToken

data class JalsaVelInfo(val silentToken: SilentToken, val uuid: String) {
    fun toWritableMap(): WritableMap = Arguments.createMap().apply {
        putMap("token", silentToken.toWritableMap())
        putString("uuid", uuid)
    }
}
