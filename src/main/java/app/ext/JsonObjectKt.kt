/*
 * Typed JSONObject lookups that give a default or null for an absent key, plus a copy of a
 * JSONArray into a string list.
 */
package app.ext

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.optBoolean(name: String, default: Boolean): Boolean {
    // has is true for a JSON null value too, and getBoolean then throws, as it does for any value
    // it cannot coerce.
    return if (this.has(name)) getBoolean(name) else default
}

fun JSONObject.optBooleanOrNull(name: String): Boolean? {
    return if (this.has(name)) getBoolean(name) else null
}

fun JSONObject.optFloatOrNull(name: String): Float? {
    return if (this.has(name)) getDouble(name).toFloat() else null
}

fun JSONObject.optInt(name: String, default: Int): Int {
    return if (this.has(name)) getInt(name) else default
}

fun JSONObject.optIntOrNull(name: String): Int? {
    return if (this.has(name)) getInt(name) else null
}

fun JSONObject.optLongOrNull(name: String): Long? {
    return if (this.has(name)) getLong(name) else null
}

fun JSONObject.optStringOrNull(name: String): String? {
    // isNull also covers a missing key, so only a present non-null value reaches optString.
    return if (isNull(name)) null else optString(name)
}

fun JSONObject.getStringOrNull(name: String): String? {
    return if (has(name)) getString(name) else null
}

fun JSONArray.getStringList(): List<String> {
    val list = ArrayList<String>(length())
    for (i in 0 until length()) {
        list += getString(i)
    }
    return list
}
