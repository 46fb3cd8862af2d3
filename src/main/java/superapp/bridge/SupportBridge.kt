/*
 * The host's support opener gets the activity and the link; Default passes the link to whichever
 * app handles ACTION_VIEW.
 */
package superapp.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the support page.
 */
interface SupportBridge {

    fun openSupport(activity: Activity, link: String)

    /** Opens the link in a browser. */
    object Default : SupportBridge {
        override fun openSupport(activity: Activity, link: String) {
            // Throws ActivityNotFoundException when no installed app handles the link.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }
}
