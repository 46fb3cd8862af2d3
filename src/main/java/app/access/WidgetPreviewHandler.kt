/*
 * Builds a community widget preview from a web app request. It sends the code, type and ids
 * through api.sendCall, loads the group's info, combines the two results with zip and hands them
 * to the host. All six request fields are required, so a missing one answers INVALID_PARAMS
 * through the JSONException catch. The preview goes to the host's updateBadge, and no success
 * event is sent to the bridge here.
 */
package app.access

import app.access2.WebAppMethod
import app.webapp.CommunityWidget
import events.AdEventData.BridgeErrorCode
import io.reactivex.rxjava3.core.Observable
import groups.AppsGroup
import org.json.JSONException
import org.json.JSONObject
import superapp.bridge.ServiceLocator

class WidgetPreviewHandler : BaseAccessFeature() {
    public override fun execute(rawResponse: String?) {
        try {
            val result = JSONObject(rawResponse)
            val groupId = result.getLong("group_id")
            val tid = result.getString("type")
            val script = result.getString("code")
            val appId = result.getLong("app_id")
            val name = result.getString("app_name")
            val icon = result.getString("app_icon")
            val disposables = router
            if (disposables != null) {
                val api = ServiceLocator.getApiHolder().api

                val widgetRequest = api.sendCall(groupId, appId, script, tid)
                val infoRequest = ServiceLocator.getApiHolder().groups.loadGroupsInfo(groupId)
                // zip emits only once both sources have emitted, pairing their first results. If
                // either one fails, the other is dropped and the error goes to reportPreviewError.
                val combined = Observable.zip(widgetRequest, infoRequest) { structure: JSONObject, groupInfo: AppsGroup ->
                    Pair(structure, groupInfo)
                }
                val subscription = combined.subscribe(
                    { postWidgetPreview(name, icon, appId, groupId, script, tid, it) },
                    { this.reportPreviewError(it) }
                )
                disposables.add(subscription)
            }
        } catch (ex: JSONException) {
            val webView = bridge

            val method = WebAppMethod.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX
            webView?.sendEventFailed(method, BridgeErrorCode.INVALID_PARAMS)
        }
    }

    private fun reportPreviewError(e: Throwable) {
        val webView = bridge
        val method = WebAppMethod.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX
        // Request failures are reported as INVALID_PARAMS, the same code as a malformed payload.
        webView?.sendEventFailed(method, BridgeErrorCode.INVALID_PARAMS)
    }
    companion object {
        private fun postWidgetPreview(name: String, icon: String, appId: Long, groupId: Long, code: String, tid: String, entry: Pair<JSONObject, AppsGroup>) {
            val structure = entry.first
            val groupInfo = entry.second
            // The call's JSON structure is stored as text, and the group name is taken from the
            // loaded group info.
            val widget = CommunityWidget(
                structure.toString(),
                name,
                icon,
                groupInfo.name,
                appId,
                groupId,
                code,
                tid
            )
            val baseHost = ServiceLocator.getSuperappHost()
            baseHost.updateBadge(widget, 113)
        }

    }
}
