/*
 * Runs when the user declines the group-messages dialog: it answers with a user-denied error and
 * records a deny event, skipping each while bridge or analytics is null.
 */
package app.access

import app.zalnotix.AllowMessagesFromGroupError
import app.access2.ClientErrorFactory
import app.access2.WebAppMethod

internal class DenyMessagesFromGroupAction(private val owner: AllowMessagesFromGroupPermission) :
        () -> Unit{

    override fun invoke() {
        owner.bridge?.let {
            val method = WebAppMethod.ALLOW_MESSAGES_FROM_GROUP
            it.sendError(method, AllowMessagesFromGroupError(clientError = ClientErrorFactory.userDenied(method, it)))
        }
        owner.analytics?.track("allow_messages_from_group", "deny")
    }
}
