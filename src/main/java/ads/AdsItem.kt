package ads

import app.dto.Owner
import org.json.JSONObject

/**
 * An article found by its link (articles.getByLink), with its owner when the answer named it.
 */
data class AdsItem(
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
        fun parse(json: JSONObject, owner: Owner?): AdsItem = AdsItem(
            json.optLong("id"),
            json.optLong("owner_id"),
            json.optString("title"),
            json.optString("subtitle"),
            json.optString("url"),
            json.optString("view_url"),
            json.optString("state"),
            json.optBoolean("is_favorite"),
            owner
        )
    }
}
