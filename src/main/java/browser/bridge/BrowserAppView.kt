/*
 * Narrows the browser view contract for app screens, adding reordering, selection, click and
 * user-dialog callbacks, with a presenter whose view is typed to match.
 */
package browser.bridge

import app.model.WebApiApplication
import com.vk.dto.common.id.UserId

interface BrowserAppView : BrowserView {
    fun updateItemPosition(app: WebApiApplication, oldPosition: Int, newPosition: Int)
    fun onAppSelected(app: WebApiApplication)
    fun onItemClicked(app: WebApiApplication)
    fun showUserDialog(userId: UserId, text: String, title: String)

    interface BrowserAppPresenter : BrowserView.BrowserPresenter {
        override val view: BrowserAppView
    }
}
