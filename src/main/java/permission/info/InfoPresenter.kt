/*
 * Receives the screen's user actions: allow, deny, retry and the status button.
 */
package permission.info

import app.auth.ui.AuthPresenter

interface InfoPresenter : AuthPresenter<InfoView> {
    fun onAllow()
    fun onDeny()
    fun onRetry()
    fun onStatusAction(statusType: StatusType)
}
