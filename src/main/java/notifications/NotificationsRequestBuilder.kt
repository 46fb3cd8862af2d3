/*
 * Builds one notifications.isAllowed call and maps its numeric answer to a ContactStatus.
 */
package notifications

import contacts.ContactStatus
import methods.IdentityState

/** The call that tells whether community [groupId] may send the user notifications. */
class NotificationsRequestBuilder {

    /**
     * Only a response of exactly 1 gives YES; a missing field reads as 0 through optInt and gives
     * NO.
     */
    fun build(groupId: Int, subscribed: Boolean): IdentityState<ContactStatus> =
        IdentityState(
            "notifications.isAllowed",
            linkedMapOf("group_id" to groupId.toString(), "subscribed" to if (subscribed) "1" else "0")
        ) { response ->
            if (response.json.optInt("response") == 1) ContactStatus.YES else ContactStatus.NO
        }
}
