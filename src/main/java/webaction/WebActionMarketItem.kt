/*
 * Represents a market item action with a required title and an optional product id, owner and
 * link, built from JSON or round-tripped through Parcel2.
 */
package webaction

import app.ext.optLongOrNull
import app.drabeno.ActionType

import serialize.Parcel2

import com.vk.dto.common.id.UserId

import org.json.JSONObject

import userid.toUserId

data class WebActionMarketItem(
        val title: String,
        val productId: Long?,
        val ownerId: UserId?,
        val link: String?
) : WebAction() {

    val type = ActionType.MARKET_ITEM

    /**
     * The four fields must stay in this order for the Parcel2 constructor, and writeValue stores a
     * type tag with the nullable Long so that null survives the round trip.
     */
    override fun writeToParcel(s: Parcel2) {
        s.writeString(title)
        s.parcel.writeValue(productId)
        s.writeParcelable(ownerId)
        s.writeString(link)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<WebActionMarketItem> {

            override fun newArray(size: Int): Array<WebActionMarketItem?> = arrayOfNulls(size)

            override fun createFromParcel(s: Parcel2): WebActionMarketItem =
                    WebActionMarketItem(s)
        }

        /**
         * Only title is required; product_id and owner_id become null when they are absent, and an
         * owner id is wrapped as UserId only when present.
         */
        fun fromJson(json: JSONObject): WebActionMarketItem {
            return WebActionMarketItem(
                    title = json.getString("title"),
                    productId = json.optLongOrNull("product_id"),
                    ownerId = json.optLongOrNull("owner_id")?.toUserId(),
                    link = json.optString("link", null)
            )
        }
    }

    /**
     * readValue gives back the boxed value or null, hence the cast to Long?.
     */
    constructor(s: Parcel2) : this(
            title = s.readString()!!, // title
            productId = s.parcel.readValue(null) as Long?, // productId
            ownerId = s.readParcelable(UserId::class.java.classLoader),  // ownerId
            link = s.readString()  // link
    )
}
