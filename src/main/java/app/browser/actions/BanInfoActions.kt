/*
 * Opens the ban-info web screen in the browser activity, using the host fragment's context, and
 * starts it for result from the enclosing activity with request code 140.
 */
package app.browser.actions

import nu.BanInfo
import app.ui.util.findActivity
import auth.ui.AuthWebViewFragment
import com.vk.superapp.browser.ui.VkBrowserActivity

open class BanInfoActions: FragmentActions() {
  override fun showBanInfo(banInfo: BanInfo) {
    hostFragment()?.let { f ->
      f.context?.let { ctx ->
        VkBrowserActivity.createIntent(ctx, AuthWebViewFragment::class.java, AuthWebViewFragment.createBanBundle(banInfo))
            .let { i ->
              ctx.findActivity()?.startActivityForResult(i, 140)
            }
      }
    }
  }
}
