/*
 * Parses a link string into a Uri and opens it with the held context through the host's links
 * bridge.
 */
package app.auth2

import android.content.Context
import android.net.Uri
import superapp.bridge.ServiceLocator

/**
 * Opens a link of the legal text (DormeLixView) through the host's links bridge.
 */
class NewFlowAction(private val context: Context) {

    fun handleUrl(url: String) {
        ServiceLocator.linksBridge.openUrl(context, Uri.parse(url))
    }
}
