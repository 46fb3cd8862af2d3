/*
 * Builds an article from its JSON together with an owner that the caller resolved separately; the
 * owner is not read from this object.
 */
package ads

import app.dto.Owner
import org.json.JSONObject

/**
 * An article found by its link (articles.getByLink), with its author when the server sent one.
 */
class AdsItem(
    val id: Long,
    val ownerId: Long,
    val title: String,
    val subtitle: String,
    val url: String,
    val viewUrl: String,
    val state: String,
    val isFavorite: Boolean,
    val owner: Owner?
) {
    companion object {
        /**
         * Only "id" is required, and getLong throws without it. Other missing fields become 0,
         * empty strings or false.
         */
        fun parse(json: JSONObject, owner: Owner?): AdsItem = AdsItem(
            id = json.getLong("id"),
            ownerId = json.optLong("owner_id"),
            title = json.optString("title"),
            subtitle = json.optString("subtitle"),
            url = json.optString("url"),
            viewUrl = json.optString("view_url"),
            state = json.optString("state"),
            isFavorite = json.optBoolean("is_favorite"),
            owner = owner
        )
    }
}
