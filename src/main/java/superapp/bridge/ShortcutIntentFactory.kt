/*
 * Builds an app shortcut intent by delegating to ShortcutActivity.createIntent with the given
 * context and app.
 */
package superapp.bridge

import android.content.Context
import android.content.Intent
import app.model.WebApiApplication
import com.vk.superapp.browser.internal.ui.shortcats.ShortcutActivity

class ShortcutIntentFactory : MetaInfo {

    override fun createShortcutIntent(context: Context, app: WebApiApplication): Intent = run {
        ShortcutActivity.createIntent(context, app)
    }
}
