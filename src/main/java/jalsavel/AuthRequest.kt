/*
 * Packs a token extension request for a provider app into a Bundle under fixed keys.
 */
package jalsavel

import android.os.Bundle
import com.vk.dto.common.id.UserId

/**
 * A provider app's request to extend the silent token [uuid] of [userId]: [hash] proves this app,
 * the client id and secret name it at the server. Sent to the provider as a Bundle.
 */
class AuthRequest(
    private val userId: UserId,
    private val uuid: String,
    private val hash: String,
    private val clientId: Int,
    private val clientSecret: String
) {
    fun build(): Bundle = Bundle().apply {
        // The user id is sent as its long value.
        putLong("user_id", userId.value)
        putString("uuid", uuid)
        putString("hash", hash)
        putInt("client_id", clientId)
        putString("client_secret", clientSecret)
    }
}
