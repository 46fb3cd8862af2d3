/*
 * Holds one saved account's row data: identity, token and display fields.
 */
package accountchooser

import com.vk.dto.common.id.UserId

class ExchangeUser(
    val userId: UserId,
    val exchangeToken: String,
    var name: String,
    var photo: String?,
    var notificationsCount: Int
)
