/*
 * Stateless helpers that parse a form-style query body into a map, join lists of values into
 * single semicolon-separated strings, and look up a MIME type from a URL's extension.
 */
package app.net

import android.webkit.MimeTypeMap

object HttpUtils {
    fun parseQuery(body: String): Map<String, String> =
        body
            .split("&")
            .map {
                // split cuts at every '=', so "a=b=c" maps a to b and drops c. A piece without '='
                // maps to an empty value, and toMap lets later duplicate keys overwrite earlier
                // ones.
                val arr = it.split("=")
                if (arr.size < 2)
                    arr[0] to ""
                else
                    arr[0] to arr[1]
            }
            .toMap()

    fun joinMultiValues(maps: Map<String, List<String>>): Map<String, String> {
        // One builder is cleared and reused for each entry, so the map step has to run
        // sequentially.
        val sb = StringBuilder()
        return maps
            .map { (key, value) ->
                sb.delete(0, sb.length)

                if (value.isNotEmpty()) {
                    for (v in value) {
                        sb.append(v)
                        sb.append(";")
                    }
                }

                if (sb.isNotEmpty()) {
                    // Removes the trailing separator, so [x, y] becomes "x;y" and an empty list
                    // becomes an empty string.
                    sb.deleteCharAt(sb.length - 1)
                }
                key to sb.toString()
            }
            .toMap(HashMap())
    }

    fun getMimeType(url: String): String {
        val ext = MimeTypeMap.getFileExtensionFromUrl(url)
        // Falls back to text/plain when no MIME type is known for the extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "text/plain"
    }
}
