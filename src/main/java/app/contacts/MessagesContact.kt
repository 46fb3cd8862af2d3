/*
 * Holds one contact record that Gson fills by the @SerializedName keys. Every property is private,
 * so code outside the class reaches the values only through the data-class members such as equals,
 * hashCode and toString.
 */
package app.contacts

import com.vk.dto.common.id.UserId
import com.google.gson.annotations.SerializedName

data class MessagesContact(
    @SerializedName("id") private var id: Int,
    @SerializedName("name") private var name: String,
    @SerializedName("phone") private var phone: String,
    @SerializedName("can_write") private var canWrite: Boolean,
    @SerializedName("device_local_id") private var deviceLocalId: String?,
    @SerializedName("local_name") private var localName: String?,
    @SerializedName("local_phone") private var localPhone: String?,
    @SerializedName("user_id") private var userId: UserId?,
    @SerializedName("last_seen_status") private var lastSeenStatus: String?,
    @SerializedName("photo_50") private var photo50: String?
)
