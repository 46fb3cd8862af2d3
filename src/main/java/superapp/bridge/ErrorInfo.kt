/*
 * Implementations supply openUrl alone; open and openUri forward to it, so all three behave the
 * same unless one is overridden.
 */
package superapp.bridge

import android.content.Context
import android.net.Uri

/**
 * The links bridge: opens a link the kit cannot open itself (in the host's browser or screens).
 */
interface ErrorInfo {

    fun openUrl(context: Context, uri: Uri)

    fun open(context: Context, uri: Uri) = openUrl(context, uri)

    fun openUri(context: Context, uri: Uri) = openUrl(context, uri)
}
