package app.auth.silent2

import com.vk.dto.common.id.UserId

/**
 * Holds one token-extension entry, and only packageName may be null.
 */
public data class VkExtendAccessTokenData(
        val hash: String,
        val uuid: String,
        val packageName: String?,
        val userId: UserId
)
