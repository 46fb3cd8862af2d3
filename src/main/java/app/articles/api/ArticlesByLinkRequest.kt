/*
 * Requests articles for one link and turns the JSON reply into a list of ad items. The init block
 * sets the query parameters. parseResponse first indexes every profile and group by id. It then
 * parses each item with the owner whose id matches that item's owner_id, or with null when no
 * owner matches.
 */
package app.articles.api

import app.resolver.ApiRequest
import ads.AdsItem
import app.dto.Owner
import android.util.LongSparseArray
import org.json.JSONObject

class ArticlesByLinkRequest(url: String) : ApiRequest<List<AdsItem>>("articles.getByLink") {
    init {
        params().put("links", url)
        params().put("fields", "photo_50,photo_100,photo_200,photo_400,is_favorite")
        params().put("extended", "1")
    }

    override fun parseResponse(responseJson: JSONObject): List<AdsItem> {
        // Profiles and groups by id, so each item can be matched with its owner
        val owners = LongSparseArray<Owner>()
        // A reply without a response object throws IllegalArgumentException instead of returning
        // an empty list.
        val response = responseJson.optJSONObject("response") ?: throw IllegalArgumentException()
        val profiles = response.optJSONArray("profiles")
        if (profiles != null) {
            for (i in 0 until profiles.length()) {
                val profile = profiles.optJSONObject(i) ?: continue
                val owner = Owner.parseUser(profile)
                owners.put(owner.id, owner)
            }
        }
        // Groups go into the same map after profiles, so a group whose id equals a profile's id
        // replaces that profile.
        val groups = response.optJSONArray("groups")
        if (groups != null) {
            for (i in 0 until groups.length()) {
                val group = groups.optJSONObject(i) ?: continue
                val owner = Owner.parseGroup(group)
                owners.put(owner.id, owner)
            }
        }
        val items = response.getJSONArray("items")?.let {
            return@let (0 until it.length()).mapNotNull { i ->
                val item = it.optJSONObject(i) ?: return@mapNotNull null
                AdsItem.parse(item, owners[item.optLong("owner_id")])
            }
        }
        return items!!
    }
}
