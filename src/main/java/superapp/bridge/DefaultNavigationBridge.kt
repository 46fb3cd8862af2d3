/*
 * Hands every link to the system as an ACTION_VIEW intent.
 */
package superapp.bridge

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The links bridge the kit uses unless the host registers its own: a link opens in whatever app views it.
 */
class DefaultNavigationBridge : ErrorInfo {

    override fun openUrl(context: Context, uri: Uri) {
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity, such as the
        // application context.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
