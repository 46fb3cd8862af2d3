/*
 * Handles a web app's request to join a community: it validates group_id, checks membership, and
 * either answers success at once or asks the user through a host sheet before joining. Each step
 * is an Rx call whose subscription goes into router, and the next step starts only from the
 * previous step's callback, so when router is null the chain stops with no reply to the web app.
 * Results reach the web app through bridge as JOIN_GROUP success ({"result": true}), a failure
 * code or a reported error, and sheet choices are also tracked through analytics.
 */
package app.access

import androidx.fragment.app.Fragment
import app.access2.WebAppMethod
import app.webapp.BottomSheetInfo
import events.AdEventData.BridgeErrorCode
import groups.AppsGroup
import api.ApiException2
import org.json.JSONException
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge

class JoinGroupHandler(private val fragment: Fragment) : BaseAccessFeature() {
    public override fun execute(rawResponse: String?) {
        try {
            val payload = JSONObject(rawResponse)
            // A missing key gets MISSING_PARAMS; a value that is present but not numeric makes
            // getLong throw, and the catch turns that into INVALID_PARAMS.
            if (!payload.has("group_id")) {
                bridge?.sendEventFailed(WebAppMethod.JOIN_GROUP, BridgeErrorCode.MISSING_PARAMS)
                return
            }
            val groupId = payload.getLong("group_id")
            // Zero passes this check; only negatives such as -5 are rejected.
            if (groupId < 0) {
                bridge?.sendEventFailed(WebAppMethod.JOIN_GROUP, BridgeErrorCode.INVALID_PARAMS)
            } else {
                checkGroupMembership(groupId)
            }
        } catch (ex: JSONException) {
            bridge?.sendEventFailed(WebAppMethod.JOIN_GROUP, BridgeErrorCode.INVALID_PARAMS)
        }
    }

    private fun checkGroupMembership(groupId: Long) {
        val auth = ServiceLocator.getAuthBridge()
        val authData = auth.getAuth()
        val userId = authData.userId
        val disposables = router
        if (disposables != null) {
            val groupsApi = ServiceLocator.getApiHolder().groups
            // The boolean emitted here is treated as the membership flag: true ends the flow with
            // success, and false moves on to loading the group info.
            val membershipRequest = groupsApi.banGroupUser(groupId, userId)
            val subscription = membershipRequest.subscribe(
                { isMember -> this.onMembershipChecked(groupId, isMember) },
                { error -> this.onMembershipError(error) }
            )
            disposables.add(subscription)
        }
    }

    private fun onMembershipChecked(groupId: Long, isMember: Boolean) {
        if (isMember) {
            sendJoinResult()
        } else {
            requestJoinGroup(groupId)
        }
    }

    private fun requestJoinGroup(groupId: Long) {
        val disposables = router
        if (disposables != null) {
            val infoRequest = ServiceLocator.getApiHolder().groups.loadGroupsInfo(groupId)
            val subscription = infoRequest.subscribe(
                { info -> this.onGroupInfo(info) },
                { error -> this.reportJoinFailure(error) }
            )
            disposables.add(subscription)
        }
    }

    private fun onJoinSuccess(isMember: Boolean) {
        sendJoinResult()
    }

    private fun onMembershipError(e: Throwable) {
        // An ApiException2 with code 15 is answered as INVALID_PARAMS; any other failure is
        // forwarded whole through reportError.
        if (e is ApiException2 && e.code == 15) {
            bridge?.sendEventFailed(WebAppMethod.JOIN_GROUP, BridgeErrorCode.INVALID_PARAMS)
        } else {
            reportJoinError(e)
        }
    }

    private fun onGroupInfo(groupInfo: AppsGroup) {
        // Group info that says the user is already a member is answered with INVALID_PARAMS rather
        // than success.
        if (groupInfo.isMember) {
            bridge?.sendEventFailed(WebAppMethod.JOIN_GROUP, BridgeErrorCode.INVALID_PARAMS)
        } else {
            val superappHost = ServiceLocator.getSuperappHost()
            val action = SuperappHostBridge.GroupAction.GroupJoin(groupInfo)
            // Negative and cancel act the same way: both send USER_DENIED and track deny. Only
            // positive goes on to the join request.
            val listener = object : BottomSheetInfo.SheetListener {
                override fun onNegative() {
                    val webView = bridge
                    webView?.sendEventFailed(WebAppMethod.JOIN_GROUP, BridgeErrorCode.USER_DENIED)
                    val analyticsBridge = analytics
                    analyticsBridge?.track("join_group", "deny")
                }

                override fun onPositive() {
                    showJoinDialog(groupInfo)
                    val analyticsBridge = analytics
                    analyticsBridge?.track("join_group", "allow")
                }

                override fun onCancel() {
                    val webView = bridge
                    webView?.sendEventFailed(WebAppMethod.JOIN_GROUP, BridgeErrorCode.USER_DENIED)
                    val analyticsBridge = analytics
                    analyticsBridge?.track("join_group", "deny")
                }
            }
            // The show event is tracked right after the sheet is requested and before any choice;
            // the choice's own analytics come later.
            superappHost.showGroupAction(action, listener)

            val analyticsBridge = analytics
            analyticsBridge?.track("join_group", "show")
        }
    }

    private fun showJoinDialog(groupInfo: AppsGroup) {
        val disposables = router
        if (disposables != null) {
            val groupsApi = ServiceLocator.getApiHolder().groups
            val joinRequest = groupsApi.sendGroupsJoin(groupInfo.id, false)
            // doOnNext runs before the subscriber, so the progress indicator is hidden before
            // onJoinSuccess sends the result.
            val showLoading = joinRequest.doOnNext { hideLoading(it) }
            val subscription = showLoading.subscribe(
                { joined -> this.onJoinSuccess(joined) },
                { err -> this.reportJoinError(err) }
            )
            disposables.add(subscription)
        }
    }

    private fun hideLoading(isMember: Boolean) {
        ServiceLocator.hideProgress()
    }

    /**
     * Success always carries result true; both the already-member path and a completed join end
     * here.
     */
    private fun sendJoinResult() {
        val response = JSONObject()
        response.put("result", true)
        bridge?.sendEventSuccess(WebAppMethod.JOIN_GROUP, response)
    }

    /**
     * Passes the throwable itself to the bridge rather than a fixed error code.
     */
    private fun reportJoinError(e: Throwable) {
        val host = bridge
        host?.reportError(WebAppMethod.JOIN_GROUP, e)
    }

    private fun reportJoinFailure(e: Throwable) {
        val host = bridge
        host?.reportError(WebAppMethod.JOIN_GROUP, e)
    }
}
