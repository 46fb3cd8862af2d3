/*
 * Serves web app bridge calls for user info, signed hashes, email, phone, auth tokens and in-app
 * purchases. The handler's own replies go through the bridge as success or failed events for the
 * matching WebAppMethod. Most public entry methods take the raw JSON string from the page, record
 * the call with the presenter's ads state where one exists, and check parameters. They then hand
 * off to the auth delegate or a permission handler, or start an Rx request whose private success
 * and error callbacks build the reply. Purchases pass an allow-list, Play services and product
 * checks before the purchase flow starts.
 */
package app.bridge.handlers

import android.app.Activity
import app.access2.WebAppMethod
import app.apps.attachTo
import app.model.SignedPayload
import app.util.LogDispatcher
import app.util.MainThread
import app.webapp.PaymentType
import profile.BdateVisibility
import auth.AuthFieldType
import com.google.android.gms.common.ConnectionResult
import schedulers.SchedulerProvider
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject
import events.AdEventData
import superapp.bridge.PurchaseFlowClient
import superapp.bridge.ServiceLocator
import com.google.android.gms.common.GoogleApiAvailability
import webbridge.ViewBridge

/**
 * Both properties are open and protected, so a subclass can supply its own bridge and auth
 * delegate.
 */
open class AppMethodsHandler constructor(
    protected open val bridge: ViewBridge,
    protected open val authDelegate: AuthDelegate
) {

    /**
     * Runs the purchase flow for one product and delivers the outcome on the main thread, so
     * onPurchaseResult and onPurchaseError send their bridge events from there; the returned
     * Disposable is the subscription itself.
     */
    private fun startPurchase(
        merchantProductId: String,
        purchaseType: PaymentType,
        activity: Activity
    ) = ServiceLocator.purchaseFlowClient().purchase(merchantProductId, purchaseType, activity)
        .observeOn(SchedulerProvider.mainThread())
        .subscribe({
            onPurchaseResult(it)
        }, {
            onPurchaseError(it)
        })

    /**
     * Maps the flow's status to one bridge event, and only SUCCESS is reported as success, with
     * result true. A cancel becomes USER_DENIED, an unavailable item INVALID_PARAMS with an
     * item_unavailable log flag, a lost connection CONNECTION_LOST, and any other status
     * UNKNOWN_ERROR.
     */
    private fun onPurchaseResult(result: PurchaseFlowClient.PurchaseResult){
        when(result.status){
            PurchaseFlowClient.PurchaseStatus.SUCCESS -> bridge.sendEventSuccess(
                WebAppMethod.IN_APP_PURCHASE,
                JSONObject().apply {
                    put("result", true)
                    // order_id is sent as a number converted from the flow's order id and left out
                    // when that id is null; for example "12345" goes out as 12345.
                    result.orderId?.let {put("order_id", it.toLong())}
                }
            )
            PurchaseFlowClient.PurchaseStatus.CANCEL -> bridge.sendEventFailed(WebAppMethod.IN_APP_PURCHASE, AdEventData.BridgeErrorCode.USER_DENIED)
            PurchaseFlowClient.PurchaseStatus.UNAVAILABLE -> bridge.sendEventFailed(WebAppMethod.IN_APP_PURCHASE, AdEventData.BridgeErrorCode.INVALID_PARAMS, logData = Pair("item_unavailable", true))
            PurchaseFlowClient.PurchaseStatus.CONNECTION_LOST -> bridge.sendEventFailed(WebAppMethod.IN_APP_PURCHASE, AdEventData.BridgeErrorCode.CONNECTION_LOST)
            else -> bridge.sendEventFailed(WebAppMethod.IN_APP_PURCHASE, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
        }
    }

    /**
     * Every error from the purchase stream is reported as INVALID_PARAMS, whatever the throwable
     * is.
     */
    private fun onPurchaseError(t: Throwable){
        bridge.sendEventFailed(WebAppMethod.IN_APP_PURCHASE, AdEventData.BridgeErrorCode.INVALID_PARAMS)
    }

    /**
     * Reads an optional user_id from the payload and asks for app info about the presenter's user
     * with that id as viewer. A null payload leaves the viewer id at 0, and so does a missing key,
     * because optLong falls back to 0.
     */
    fun getUserInfo(data: String?) {
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.GET_USER_INFO.methodName)
        if (!bridge.checkParams(WebAppMethod.GET_USER_INFO, data)) return
        try {
            var userId = 0L
            if (data != null) {
                val json = JSONObject(data)
                userId = json.optLong("user_id")
            }
            // The presenter's user id goes in as userId and the parsed id as viewerId; without a
            // presenter, 0 is sent as userId.
            val disposable: Disposable = ServiceLocator.superappApi().users().getAppInfo(
                userId = bridge.presenter?.userId ?: 0
            ,
                viewerId =  userId)
                .subscribe({ result -> onUserInfoReceived(result) }, { t -> onUserInfoError(t) })
            // Registers the subscription with the view's page loader when a presenter, view and
            // loader are all present.
            bridge.presenter?.view?.pageLoader?.add(disposable)
        } catch (ex: Exception) {
            // A payload that is not valid JSON ends here: the page gets INVALID_PARAMS and the
            // exception is logged.
            bridge.sendEventFailed(WebAppMethod.GET_USER_INFO, AdEventData.BridgeErrorCode.INVALID_PARAMS)
            LogDispatcher.logException(ex)
        }
    }

    /**
     * Replies with the first object of the response array after applying its bdate_visibility:
     * HIDE removes bdate, HIDE_YEAR trims the year, and any other value leaves it as it is.
     */
    private fun onUserInfoReceived(info: JSONObject){
        val user = info.optJSONArray("response")?.get(0) as JSONObject?

        // A user whose answer names no visibility shows the whole date.
        val bdateVisibility = BdateVisibility.fromValue(user?.optInt("bdate_visibility", BdateVisibility.SHOW.value))

        // Visibility only matters when the user object carries a bdate.
        if (user?.has("bdate") == true) {
            if (bdateVisibility == BdateVisibility.HIDE) user.remove("bdate")

            if (bdateVisibility == BdateVisibility.HIDE_YEAR) {
                val bdate = user.getString("bdate")
                val dateParts = bdate.split(".")

                // Drops the year, the last dot-separated part, e.g. "12.5.1990" becomes "12.5".
                // Dates with fewer than three parts are left unchanged.
                if (dateParts.size >= 3) {
                    val bdateWithoutYear = dateParts.dropLast(1).joinToString(".")

                    user.put("bdate", bdateWithoutYear)
                }
            }
        }

        bridge.sendEventSuccess(WebAppMethod.GET_USER_INFO, user!!)
    }

    /**
     * Request failures go through sendError with the throwable itself rather than a fixed error
     * code.
     */
    private fun onUserInfoError(t: Throwable){
        bridge.sendError(WebAppMethod.GET_USER_INFO, t)
    }

    /**
     * Signs the page's payload string for the presenter's user; a missing payload key is sent as
     * an empty string, because optString defaults to it.
     */
    fun createHash(data: String?) {
        if (!bridge.checkParams(WebAppMethod.CREATE_HASH, data)) return
        try {
            val payload = JSONObject(data).optString("payload")
            // Only a JSONException from parsing is caught here, while request errors reach
            // onHashError. The subscription is attached to the presenter's view.
            ServiceLocator.superappApi().app().sendGetSignedPayload(
                bridge.presenter?.userId!!,
                payload)
                .subscribe({ onHashCreated(it) }, { onHashError(it) })
                .attachTo(bridge.presenter?.view)
        } catch (ex: JSONException) {
            bridge.sendEventFailed(WebAppMethod.CREATE_HASH, AdEventData.BridgeErrorCode.INVALID_PARAMS)
        }
    }

    /**
     * Runs the EMAIL permission handler on the UI thread with the user id as a string, and nothing
     * is requested without a presenter. The presenter is read again inside the posted block, so
     * its permissions come from whichever presenter is current when the block runs.
     */
    fun getEmail(data: String?) {
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.GET_EMAIL.methodName)
        if (!bridge.checkParams(WebAppMethod.GET_EMAIL, data)) return
        bridge.presenter?.let {
            MainThread.runOnUiThread {
                bridge.presenter?.permissions?.getHandler(AuthFieldType.EMAIL)?.execute(it.userId.toString())
            }
        }
    }

    /**
     * Follows the same flow as getEmail, using the PHONE permission handler.
     */
    fun getPhoneNumber(data: String?) {
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.GET_PHONE_NUMBER.methodName)
        if (!bridge.checkParams(WebAppMethod.GET_PHONE_NUMBER, data)) return
        bridge.presenter?.let {
            MainThread.runOnUiThread {
                bridge.presenter?.permissions?.getHandler(AuthFieldType.PHONE)?.execute(it.userId.toString())
            }
        }
    }

    /**
     * Delegates to the auth delegate as a non-group request, and the delegate produces the reply.
     */
    fun getAuthToken(data: String) {
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.GET_AUTH_TOKEN.methodName)
        if (!bridge.checkParams(WebAppMethod.GET_AUTH_TOKEN, data)) return
        authDelegate.handleAuth(data = data, isGroup = false, WebAppMethod.GET_AUTH_TOKEN)
    }

    fun getSilentToken(data: String) {
        bridge.presenter?.adsState?.trackMethod(WebAppMethod.GET_SILENT_TOKEN.methodName)
        if (!bridge.checkParams(WebAppMethod.GET_SILENT_TOKEN, data)) return
        authDelegate.getTokens(data = data, WebAppMethod.GET_SILENT_TOKEN)
    }

    /**
     * Checks run in order, and the first failure ends the call. The current user must be in the
     * purchase client's allow-list, otherwise UNSUPPORTED_PLATFORM. Play services and the purchase
     * client must both be available, otherwise UNSUPPORTED_PLATFORM with a log flag. The product
     * id must be non-empty, otherwise INVALID_PARAMS.
     */
    fun inAppPurchase(data: String) {
        if (!bridge.checkParams(WebAppMethod.IN_APP_PURCHASE, data)) return
        val allowedList = ServiceLocator.purchaseFlowClient().allowedIds()
        val currentId = bridge.presenter?.userId
        if (!allowedList.contains(currentId)) {
            bridge.sendEventFailed(WebAppMethod.IN_APP_PURCHASE, AdEventData.BridgeErrorCode.UNSUPPORTED_PLATFORM)
            return
        }

        try {
            val json = JSONObject(data)
            // getString throws when a key is missing, and the catch below answers that with
            // INVALID_PARAMS; the same catch covers any exception from parsing the purchase type.
            val merchantProductId: String = json.getString("merchant_product_id")
            val purchaseTypeString: String = json.getString("purchase_type")

            val purchaseType =
                PaymentType.Companion.parse(purchaseTypeString)
            // Play services are checked against the view's activity, which is also the activity
            // handed to the purchase flow.
            bridge.presenter?.view?.activity2?.let {
                val isGPlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(it)
                if (isGPlayServicesAvailable != ConnectionResult.SUCCESS || !ServiceLocator.purchaseFlowClient().isAvailable) {
                    bridge.sendEventFailed(
                        WebAppMethod.IN_APP_PURCHASE,
                        AdEventData.BridgeErrorCode.UNSUPPORTED_PLATFORM,
                        logData = Pair("is_google_services_unavailable", true)
                    )
                } else {
                    // An empty string passes getString, so {"merchant_product_id":""} is rejected
                    // here.
                    if (merchantProductId.isNullOrEmpty()) {
                        bridge.sendEventFailed(WebAppMethod.IN_APP_PURCHASE, AdEventData.BridgeErrorCode.INVALID_PARAMS)
                    } else {
                        startPurchase(
                            merchantProductId,
                            purchaseType,
                            it)
                    }
                }
            }
        } catch (ex: Exception) {
            bridge.sendEventFailed(WebAppMethod.IN_APP_PURCHASE, AdEventData.BridgeErrorCode.INVALID_PARAMS)
        }
    }

    /**
     * Replies with sign and ts from the signed payload, plus a payload field echoing the request
     * id only when that id is non-empty.
     */
    private fun onHashCreated(signedPayload: SignedPayload) {
        val jsonData = JSONObject().put("sign", signedPayload.hash).put("ts", signedPayload.timestamp)
        if (!signedPayload.requestId.isNullOrEmpty()) jsonData.put("payload", signedPayload.requestId)
        bridge.sendEventSuccess(WebAppMethod.CREATE_HASH, jsonData)
    }

    /**
     * An IllegalArgumentException from the request becomes INVALID_PARAMS, and any other error is
     * passed to sendError unchanged.
     */
    private fun onHashError(t: Throwable) {
        when (t) {
            is IllegalArgumentException -> {
                bridge.sendEventFailed(WebAppMethod.CREATE_HASH,AdEventData.BridgeErrorCode.INVALID_PARAMS)
            }
            else -> bridge.sendError(WebAppMethod.CREATE_HASH, t)
        }
    }
}
