package app.ext

import org.json.JSONArray

/** Convert the contents of the given integer array to a kotlin ArrayList.*/
fun JSONArray?.toIntList(): ArrayList<Int>? {
    // Null input gives null, not an empty list.
    if (this == null) return null
    val out = ArrayList<Int>(length())
    for (i in 0 until length()) {
        // getInt throws for an entry that cannot be read as an int.
        out.add(getInt(i))
    }
    return out
}

/** Convert the contents of the given string array to a string array.*/
fun JSONArray?.toStringArray(): Array<String>? {
    return this?.run { Array(length()) { i -> getString(i) } }
}

/** Convert the contents of the given array to a kotlin ArrayList of strings, skipping null entries.*/
fun JSONArray?.toStringList(): ArrayList<String>? {
    if (this == null) return null
    val out = ArrayList<String>()
    for (i in 0 until length()) {
        // Null entries (JSON null included) are skipped, so the result can be shorter than the array.
        out.add(get(i).takeUnless { isNull(i) }?.toString() ?: continue)
    }
    return out
}
