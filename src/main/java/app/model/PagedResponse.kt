/*
 * Generic page holder; the caller supplies the parser that turns each item object into T.
 */
package app.model

import org.json.JSONObject

/**
 * One page of a list the server returns ({"count", "items"}): the items and the total count.
 */
class PagedResponse<T>(val items: List<T>, val totalCount: Int) {
    companion object {
        /** A missing response or "items" gives an empty page. */
        fun <T> parse(json: JSONObject?, parser: (JSONObject) -> T): PagedResponse<T> {
            val items = json?.optJSONArray("items")
            // Without a response or a count the total is 0, so the total can be 0 while items are
            // present.
            return PagedResponse(
                if (items == null) emptyList() else List(items.length()) { parser(items.getJSONObject(it)) },
                json?.optInt("count") ?: 0
            )
        }
    }
}
