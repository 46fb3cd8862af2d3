/*
 * Defines the screen states a presenter can drive: loading, user header, info rows, per-button
 * progress, error, status panel, and leaving.
 */
package permission.info

import app.auth.ui.AuthView

interface InfoView : AuthView {
    fun showLoading()
    fun hideLoading()
    fun showUser(avatarUrl: String?, username: String, city: String?)
    fun showInfoItems(infoItems: List<InfoItem>)
    fun showAllowProgress()
    fun showDenyProgress()
    fun showErrorState()
    fun showStatus(statusType: StatusType)
    fun hideStatus()
    fun goBack()
}
