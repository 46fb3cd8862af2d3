/*
 * Reports a share of the given type to the presenter's browser analytics under the SHARE method
 * name. Nothing is tracked when browserAnalytics is null, and any thrown error is swallowed, so
 * sharing goes on either way.
 */
package app.superapp.browser

import app.access2.WebAppMethod
import com.vk.superapp.navigation.data.AppShareType

internal class ShareTrackingAction(private val host: MiniAppBrowserView) : (AppShareType) -> Unit {
    override fun invoke(shareType: AppShareType) {
        try {
            host.getPresenter().browserAnalytics?.trackSharingEvent(
                WebAppMethod.SHARE.methodName,
                shareType
            )
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }

}
