package app.cache

import org.json.JSONObject

/**
 * A cached server answer, as the server sent it.
 */
class CachedPage(val response: JSONObject)
