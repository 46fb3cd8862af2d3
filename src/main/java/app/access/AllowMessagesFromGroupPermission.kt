/*
 * Handles the allow-messages-from-group web app method. A request arrives as JSON through execute
 * or as parsed parameters through onDataChanged; both store Params and call runAction, which loads
 * the user's roles for the group. If nothing needs asking, the page is answered at once; otherwise
 * the group info is loaded and a dialog offers the intents. The dialog's allow handler calls
 * saveIntentsOf, which sends the invite and answers allowed, and its deny handler answers with a
 * user-denied error.
 */
package app.access

import app.model.GroupIntent
import error.ClientError
import app.zalnotix.AllowMessagesFromGroupError
import app.zalnotix.AllowMessagesFromGroupResponse
import app.zalnotix.GroupSubscriptionParameters
import app.zalnotix.MethodError
import app.zalnotix.TitledView
import groups.AppsGroup
import groupmodel.GroupRoles
import superapp.bridge.ServiceLocator
import org.json.JSONException
import org.json.JSONObject
import app.access2.ClientErrorFactory
import app.access2.WebAppMethod
import app.access2.MethodErrorFactory
import app.ext.getStringOrNull
import app.ext.toIntList
import app.ext.toStringList

class AllowMessagesFromGroupPermission(private val appId: Long) : BaseAccessFeature(){

    /**
     * Holds the latest request; runAction and showIntentsDialog return early while it is null, and
     * saveIntentsOf reads its key.
     */
    private var params: Params? = null

    private data class Params(
        val groupId: Long,
        val intents: List<GroupIntent>,
        val key: String?
    )

    private fun onGroupStatusLoaded(params: Params, groupId: Long, status: GroupRoles) {
        /**
         * When the group is allowed and none of the requested intents appear in status.intents,
         * nothing is left to ask, so the method replies allowed without a dialog.
         */
        if (status.allowed && params.intents.intersect(status.intents).isEmpty()) {
            markAllowed()
        } else {
            val errorFactory = object : MethodErrorFactory {
                override fun method(): WebAppMethod = WebAppMethod.ALLOW_MESSAGES_FROM_GROUP

                override fun toError(clientError: ClientError): MethodError =
                    AllowMessagesFromGroupError(clientError = clientError)
            }
            // the dialog may only be shown while the app is in the foreground
            if (bridge?.checkForBackgroundWork(errorFactory) != true) {
                return
            }
            loadGroup(groupId, status)
        }
    }

    /**
     * Sends data true as the method's response and records an allow event; each step is skipped
     * when bridge or analytics is null.
     */
    private fun markAllowed() {
        bridge?.sendResponse(
            WebAppMethod.ALLOW_MESSAGES_FROM_GROUP,
            AllowMessagesFromGroupResponse(data = AllowMessagesFromGroupResponse.Data(true))
        )
        analytics?.track("allow_messages_from_group", "allow")
    }

    /**
     * Failures are sent back through bridge as an AllowMessagesFromGroupError; nothing is sent
     * while bridge is null.
     */
    private fun reportStatusError(e: Throwable) {
        bridge?.let {
            val method = WebAppMethod.ALLOW_MESSAGES_FROM_GROUP
            it.sendError(method, AllowMessagesFromGroupError(clientError = ClientErrorFactory.fromThrowable(method, it, e)))
        }
    }

    private fun reportGroupError(e: Throwable) {
        bridge?.let {
            val method = WebAppMethod.ALLOW_MESSAGES_FROM_GROUP
            it.sendError(method, AllowMessagesFromGroupError(clientError = ClientErrorFactory.fromThrowable(method, it, e)))
        }
    }

    override fun onDataChanged(data: TitledView) {
        // The cast throws ClassCastException for any other TitledView type; missing intents become
        // an empty list.
        data as GroupSubscriptionParameters
        val groupIntents = data.intents ?: emptyList()
        params = Params(groupId = data.groupId,
            intents = GroupIntent.create(groupIntents, data.subscribeIds),
            key = data.key
        )
        runAction(data.groupId)
    }

    private fun runAction(groupId: Long) {
        val authData = ServiceLocator.auth().getAuth()
        val params = params ?: return
        // With a safe call, the request is neither built nor sent when router is null; otherwise
        // the subscription is held in the page loader's CompositeDisposable.
        router?.add(
            ServiceLocator.api().groups().loadGroupsRoles(appId, groupId, authData.userId, params.intents)
                .subscribe({ status: GroupRoles -> onGroupStatusLoaded(params, groupId, status) },
                    { e: Throwable -> reportStatusError(e) })
        )
    }

    private fun loadGroup(groupId: Long, status: GroupRoles) {
        router?.add(
            ServiceLocator.api().groups().loadGroupsInfo(groupId)
                .subscribe({ group: AppsGroup -> showIntentsDialog(status, group) },
                    { e: Throwable -> reportGroupError(e) })
        )
    }

    private fun showIntentsDialog(status: GroupRoles, group: AppsGroup) {
        val params = params ?: return
        // Only intents that were both requested and listed in status are offered, each starting
        // with the value false.
        val intents = params.intents.intersect(status.intents)
        val allowed = intents.associateWith { false }
        ServiceLocator.dialogs().loadGroups(
            group,
            allowed,
            AllowedIntentsHandler(this, group),
            DenyMessagesFromGroupAction(this)
        )
        analytics?.track("allow_messages_from_group", "show")
    }

    /**
     * Called from AllowedIntentsHandler with the intents the user chose; the stored key is
     * forwarded, or null when no params are stored.
     */
    fun saveIntentsOf(group: AppsGroup, intents: List<GroupIntent>) {
        router?.add(ServiceLocator.api().groups().sendGroupsInvite(
            appId, group.id,
            intents, params?.key
        ).subscribe({ status: Boolean -> onPermissionUpdated(status) }, { e: Throwable -> reportSaveError(e) }))
    }

    /**
     * The Boolean result is not consulted: any successful reply answers the page with allowed
     * true.
     */
    private fun onPermissionUpdated(status: Boolean) {
        markAllowed()
    }

    private fun reportSaveError(e: Throwable) {
        bridge?.let {
            val method = WebAppMethod.ALLOW_MESSAGES_FROM_GROUP
            it.sendError(method, AllowMessagesFromGroupError(clientError = ClientErrorFactory.fromThrowable(method, it, e)))
        }
    }

    /**
     * Expects a JSON object with group_id, while intents and subscribe_ids are optional arrays, so
     * {"group_id": 5} yields Params with group 5, intents built from an empty list and null ids. A
     * missing group_id or any JSONException, such as a non-numeric id, is answered with an
     * invalid-params error.
     */
    override fun execute(response: String?) {
        try {
            val data = JSONObject(response)
            if (!data.has("group_id")) {
                bridge?.let {
                    val method = WebAppMethod.ALLOW_MESSAGES_FROM_GROUP
                    it.sendError(method, AllowMessagesFromGroupError(clientError = ClientErrorFactory.invalidParams(method, it)))
                }
                return
            }
            val params = Params(
                data.getLong("group_id"),
                GroupIntent.create(
                    data.optJSONArray("intents")?.toStringList() ?: emptyList(),
                    data.optJSONArray("subscribe_ids")?.toIntList()
                ),
                data.getStringOrNull("key")
            )
            this.params = params
            runAction(params.groupId)
        } catch (e: JSONException) {
            bridge?.let {
                val method = WebAppMethod.ALLOW_MESSAGES_FROM_GROUP
                it.sendError(method, AllowMessagesFromGroupError(clientError = ClientErrorFactory.invalidParams(method, it)))
            }
        }
    }
}
