/*
 * Uri helpers for reading, removing and appending query parameters, building a view intent, and
 * turning strings into Uris, with absolute paths turned into file Uris.
 */
package app.ext

import android.content.Intent
import android.net.Uri

/**
 * getQueryParameter throws on opaque Uris such as "mailto:x". Catching here turns that, and any
 * other failure, into null.
 */
fun Uri.getQueryParameterOrNull(key: String): String? {
    return try {
        getQueryParameter(key)
    } catch (e: Exception) {
        null
    }
}

/**
 * Unlike getQueryParameterOrNull, an opaque Uri throws here.
 */
fun Uri.getQueryParameterValue(key: String): String? {
    return getQueryParameter(key)
}

/**
 * Rebuilds the query without the named keys. For example, "?a=1&b=2&c=3" with [b] becomes
 * "?a=1&c=3". A repeated kept key keeps only its first value, because getQueryParameter returns
 * one value.
 */
fun Uri.removeQueryParameters(paramNames: List<String>): Uri {
    val queryParamKeys = queryParameterNames
    val newUri = buildUpon().clearQuery()
    for (key in queryParamKeys) {
        if (paramNames.indexOf(key) >= 0) {
            continue
        }
        newUri.appendQueryParameter(key, getQueryParameter(key))
    }
    return newUri.build()
}

fun Uri.appendQueryParameterIfMissing(name: String, value: String): Uri {
    var query = getQueryParameter(name)
    // An empty value counts as missing. For example, "?x=" with (x, 5) becomes "?x=&x=5", and
    // getQueryParameter("x") still returns the empty first value.
    if (query.isNullOrEmpty()) {
        query = value
        return buildUpon().appendQueryParameter(name, query).build()
    }
    return this
}

fun String.withQueryParameter(name: String, value: String): Uri {
    return parseUri().appendQueryParameterIfMissing(name, value)
}

fun Uri.toViewIntent(): Intent {
    return Intent(Intent.ACTION_VIEW, this)
}

fun String.parseUri(): Uri {
    // A leading slash marks an absolute local path, which is built as a file-scheme Uri with that
    // path. Any other string is parsed as is.
    return if (this.startsWith('/')) {
        Uri.Builder().scheme("file").path(this).build()
    } else {
        Uri.parse(this)
    }
}
