/*
 * Implements the community-related web app bridge methods: adding the app to a community,
 * community tokens, group info, joining a group and the widget preview box. Each public method
 * records the call in the ads state, lets the bridge accept the request and then hands the work to
 * the auth delegate, a permission handler or the groups API. Results and errors go back through
 * the same bridge under the method the request was accepted for.
 */
package app.bridge.handlers

import android.content.res.Resources
import android.text.TextUtils
import app.access2.AdEvent
import app.access2.WebAppMethod
import app.util.LogDispatcher
import app.zalnotix.AddToCommunityError
import auth.AuthFieldType
import error.ClientError
import events.AdEventData
import groupmodel.SnackbarMessage
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import webbridge.ViewBridge
import kotlin.math.floor

open class CommunityMethods(
    protected open val bridge: ViewBridge,
    protected open val authDelegate: AuthDelegate
) {

    /**
     * Lets acceptEventRequest tie the add-to-community request to its method and wrap client
     * errors into AddToCommunityError.
     */
    class AddToCommunityCallback : AdEvent {
        override fun method(): WebAppMethod = WebAppMethod.ADD_TO_COMMUNITY

        override fun toError(clientError: ClientError): AddToCommunityError {
            return AddToCommunityError(clientError = clientError)
        }
    }

    private fun reportGroupInfoError(bridge: ViewBridge, th: Throwable) {
        bridge.reportError(WebAppMethod.GET_GROUP_INFO, th)
    }

    private fun onGroupInfoResult(bridge: ViewBridge, snackbar: SnackbarMessage) {
        // Type 2 shows the snackbar in the view instead of answering the page, so the page gets no
        // result for that case.
        if (snackbar.type() == 2) {
            val presenter = bridge.presenter
            presenter?.view?.let { view ->
                view.showSnackbar(snackbar)
            }
        } else {
            bridge.sendResult(
                WebAppMethod.GET_GROUP_INFO,
                snackbar.toResponse(-snackbar.group().id == bridge.presenter?.appInfo?.authorOwnerId)
            )
        }
    }

    fun addToCommunity(params: String?) {
        // A literal method name is tracked here, where the other methods use methodName.
        bridge.presenter?.adsState?.trackMethod("VKWebAppAddToCommunity")
        if (!bridge.acceptEventRequest(params, AddToCommunityCallback()))
            return
        // Progress is shown only after the bridge accepted the event request.
        bridge.presenter?.view?.showProgress()
    }

    fun getCommunityAuthToken(data: String) {
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.GET_COMMUNITY_AUTH_TOKEN.methodName)
        if (!bridge.acceptRequest(WebAppMethod.GET_COMMUNITY_AUTH_TOKEN, data))
            return
        authDelegate.handleAuth(data, true, WebAppMethod.GET_COMMUNITY_AUTH_TOKEN)
    }

    fun getCommunityToken(params: String?) {
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.GET_COMMUNITY_TOKEN.methodName)
        if (!bridge.acceptRequest(WebAppMethod.GET_COMMUNITY_TOKEN, params))
            return
        if (params == null) {
            // The error goes out under GET_COMMUNITY_TOKEN, the method the request was accepted under.
            bridge.sendError(WebAppMethod.GET_COMMUNITY_TOKEN, AdEventData.BridgeErrorCode.MISSING_PARAMS)
            return
        }
        authDelegate.handleAuth(params, true, WebAppMethod.GET_COMMUNITY_TOKEN)
    }

    fun getGroupInfo(params: String?) {
        // A null parameter string returns before tracking or acceptance, so the page gets no
        // reply.
        if (params == null) return
        // The local copy is the instance the subscribe lambdas capture.
        val bridge = bridge
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.GET_GROUP_INFO.methodName)
        if (!bridge.acceptRequest(WebAppMethod.GET_GROUP_INFO, params))
            return
        try {
            // A missing or non-numeric group_id throws a JSONException, which the catch below
            // turns into INVALID_PARAMS.
            val groupId = JSONObject(params).getLong("group_id")
            val subscription = ServiceLocator.api()
                .groups().loadGroupsMembers(groupId)
                .subscribe({ onGroupInfoResult(bridge, it) }) { reportGroupInfoError(bridge, it) }
            // The subscription is added to the view's pageLoader only when the presenter and its
            // view exist.
            bridge.presenter?.view?.pageLoader?.add(subscription)
        } catch (ex: Exception) {
            bridge.sendError(WebAppMethod.GET_GROUP_INFO, AdEventData.BridgeErrorCode.INVALID_PARAMS)
            LogDispatcher.logException(ex)
        }
    }

    fun joinGroup(q: String?) {
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.JOIN_GROUP.methodName)
        if (!bridge.acceptRequest(WebAppMethod.JOIN_GROUP, q))
            return
        // The handler runs later through bridge.post and receives q unparsed, even when it is
        // null.
        bridge.post {
            bridge.presenter?.permissions?.getHandler(AuthFieldType.JOIN_GROUP)?.execute(q)
        }
    }

    fun showCommunityWidgetPreviewBox(params: String?) {
        if (!bridge.acceptRequest(WebAppMethod.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX, params))
            return
        val representation = bridge.presenter ?: return
        val app = representation.app ?: return
        // Caller keys are kept, but app_id, app_name and app_icon overwrite any of the same name.
        val jsonParams = if (TextUtils.isEmpty(params)) JSONObject() else JSONObject(params)
        jsonParams.put("app_id", app.id)
        jsonParams.put("app_name", app.title)
        val density = Resources.getSystem().displayMetrics.density
        jsonParams.put(
            "app_icon",
            app.icon.getImage(floor(48.0 * density).toInt()).url
        )
        representation.permissions?.getHandler(AuthFieldType.COMMUNITY_WIDGET_PREVIEW_BOX)
            ?.execute(jsonParams.toString())
    }
}
