/*
 * Turns the results of activities launched for a web app back into bridge events on the
 * controller. onActivityResult switches on the request code, reads the result code and intent
 * extras, and sends an update or failure event for the matching WebAppMethod, or forwards the
 * result to the browser callback, the share controller or the request registry. The invite and
 * group-pick flows first call a backend service through ServiceLocator and answer only when that
 * call ends. Their subscriptions share one CompositeDisposable, which release disposes along with
 * the share controller.
 */
package app.superapp.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.access2.BridgeErrorMapper
import app.access2.WebAppMethod
import app.ads.AdController
import app.browser.DescribedRequest
import app.browser.ErrorType
import app.browser.RequestRegistry
import app.browser.SimpleRequest
import app.browser.TypedDescription
import app.share.superapp.ShareController
import app.ui.util.withDialog
import app.zalnotix.AddToCommunityError
import app.zalnotix.AddToCommunityResponse
import app.zalnotix.BridgeEvent
import com.vk.dto.common.id.UserId
import events.AdEventData as BridgeErrors
import events.AdEventData.BridgeErrorCode
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONObject
import res.StringIds
import superapp.bridge.ServiceLocator
import userid.UserIdUtils

/**
 * Holds the controller that receives bridge events, the owner id used for backend calls and
 * registry events, and the callback and share controller that some results are handed to.
 */
class ActivityResultHandler(
    private val context: Context,
    private val browser: AdController,
    private val ownerId: Long,
    private val callback: MiniAppBrowserView.BrowserCallback,
    private val sharingController: ShareController
) {

    /**
     * Holds the invite and group-pick subscriptions so that release can cancel them together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * On RESULT_OK with an intent, sends invites for the ids in result_ids. Any other result fails
     * SHOW_INVITE_BOX with USER_DENIED.
     */
    private fun handleInviteResult(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // If the result_ids array is missing, the method returns without sending any event.
            val friendIds = intent.getLongArrayExtra("result_ids")?.toList()
                ?: return
            val userIds = friendIds.map { id -> UserIdUtils.fromLong(id) }
            // Success goes to onInviteSent. Failure goes to onInviteSendError with the original
            // long ids.
            compositeDisposable.add(
                ServiceLocator.get().friendsHubService().sendInviteFriends(ownerId, userIds)
                    .withDialog(context)
                    .subscribe({
                        onInviteSent(it)
                    }, {
                        // On failure, the whole picked list is reported back as not sent.
                        onInviteSendError(friendIds, it)
                    })
            )
        } else {
            browser.sendFailureEventWithParams(
                WebAppMethod.SHOW_INVITE_BOX,
                BridgeErrorCode.USER_DENIED
            )
        }
    }

    /**
     * Reports the added group id to the web app through loadAd with ADD_TO_COMMUNITY, then shows a
     * short confirmation toast.
     */
    private fun onCommunityAdded(groupId: Long, success: Boolean) {
        browser.loadAd(
            BridgeEvent.ADD_TO_COMMUNITY,
            AddToCommunityResponse(data = AddToCommunityResponse.Data(groupId))
        )
        Toast.makeText(context, context.getString(StringIds.app_added_to_community), Toast.LENGTH_SHORT).show()
    }

    /**
     * Sends an update for SHOW_INVITE_BOX with {"success": true}.
     */
    private fun onInviteSent(success: Boolean) {
        val resultInfo =
            JSONObject()
                .put("success", true)
        browser.sendUpdateEvent(WebAppMethod.SHOW_INVITE_BOX, resultInfo)
    }

    /**
     * Maps the throwable to a bridge error for ADD_TO_COMMUNITY, sends it wrapped in
     * AddToCommunityError through showAd, and shows a network-error toast.
     */
    private fun onCommunityAddError(e: Throwable) {
        val error = BridgeErrorMapper.errorFromThrowable(BridgeEvent.ADD_TO_COMMUNITY, browser, e)
        browser.showAd(BridgeEvent.ADD_TO_COMMUNITY, AddToCommunityError(clientError = error))
        Toast.makeText(context, context.getString(StringIds.common_network_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Fails SHOW_INVITE_BOX with a code derived from the throwable and adds the ids as a
     * nonSentIds array. For example, picking 5 and 7 gives nonSentIds [5, 7].
     */
    private fun onInviteSendError(nonSentIds: List<Long>, e: Throwable) {
        browser.sendFailureEventWithParams(
            WebAppMethod.SHOW_INVITE_BOX,
            BridgeErrors.fromThrowable(e),
            "nonSentIds" to nonSentIds.toTypedArray()
        )
    }

    /**
     * On RESULT_OK with an intent, sets the group flag for ownerId and the picked group. The push
     * flag defaults to false when absent.
     */
    private fun handleGroupPickResult(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val groupId = intent.getLongExtra("picked_group_id", 0L)
            val sendPush = intent.getBooleanExtra("should_send_push", false)
            // A missing picked_group_id reads as 0. So a RESULT_OK without a positive id sends no
            // event at all.
            if (groupId > 0) {
                compositeDisposable.add(
                    ServiceLocator.get()
                        .groups()
                        .setGroupsFlag(ownerId, groupId, sendPush)
                        .subscribe({ onCommunityAdded(groupId, it) }, { onCommunityAddError(it) })
                )
            }
        } else {
            // Cancelled or intent-less results send a generic ADD_TO_COMMUNITY error built by
            // BridgeErrorMapper.createError.
            browser.showAd(
                BridgeEvent.ADD_TO_COMMUNITY,
                AddToCommunityError(clientError = BridgeErrorMapper.createError(BridgeEvent.ADD_TO_COMMUNITY, browser))
            )
        }
    }

    /**
     * Request codes not listed here are ignored and send no event.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {

            115 -> handleInviteResult(resultCode, intent)

            // RESULT_OK sends the story box success event with {"result": true}. RESULT_CANCELED
            // sends USER_DENIED, and any other code sends UNKNOWN_ERROR.
            103 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val success = WebAppMethod.SHOW_STORY_BOX.getSuccessEvent()
                        val successData = JSONObject().put("result", true)
                        browser.sendCustomEvent(WebAppMethod.SHOW_STORY_BOX, success, successData)
                    }
                    Activity.RESULT_CANCELED -> {
                        browser.sendFailureEventWithParams(
                            WebAppMethod.SHOW_STORY_BOX,
                            BridgeErrorCode.USER_DENIED
                        )
                    }
                    else -> {
                        browser.sendFailureEventWithParams(
                            WebAppMethod.SHOW_STORY_BOX,
                            BridgeErrorCode.UNKNOWN_ERROR
                        )
                    }
                }
            }

            100 -> {
                // On success, the access_token extra is sent as the GET_AUTH_TOKEN update.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    val token = JSONObject().apply {
                        put("access_token", intent.getStringExtra("access_token"))
                    }
                    browser.sendUpdateEvent(WebAppMethod.GET_AUTH_TOKEN, token)
                } else {
                    // The message comes from the error extra and defaults to unknown_error when
                    // there is no intent or the key is absent. The same exception is both sent as
                    // a failure and passed to callback.onError.
                    val error =
                        RuntimeException(
                            if (intent != null) intent.extras?.getString("error", "unknown_error")
                            else "unknown_error"
                        )
                    browser.sendFailureEvent(WebAppMethod.GET_AUTH_TOKEN, error)
                    callback.onError(error)
                }
            }

            107 -> {
                // Only RESULT_OK sends anything here. Other result codes are dropped without an
                // event.
                if (resultCode == Activity.RESULT_OK) {
                    val status = intent?.getStringExtra("VKWebAppClose_status")
                    val payload = intent?.getStringExtra("VKWebAppClose_payload")
                    val requestId = intent?.getStringExtra("request_id")
                    val data = JSONObject().apply {
                        put("status", status)
                        // The payload string is parsed and nested as a JSON object. request_id is
                        // added only when present and not blank, so "  " is left out.
                        payload?.let { put("payload", JSONObject(it)) }
                        requestId?.takeIf { it.isNotBlank() }?.let { put("request_id", it) }
                    }
                    browser.sendUpdateEvent(WebAppMethod.CLOSE_APP, data)
                }
            }

            108 -> {
                // On RESULT_OK with an intent, the callback handles the friends result. Otherwise
                // GET_FRIENDS fails with USER_DENIED.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    callback.onFriendsResult(intent)
                } else {
                    browser.sendFailureEventWithParams(
                        WebAppMethod.GET_FRIENDS,
                        BridgeErrorCode.USER_DENIED
                    )
                }
            }

            109 -> {
                // The intent goes to the callback whatever the result code, and it may be null.
                callback.onIdentityResult(intent)
            }

            111 -> {
                // The extra holds a JSON string that is sent as the update. If the key is present
                // but its value is null, the result is MISSING_PARAMS. A missing key or intent
                // gives USER_DENIED.
                if (intent != null && intent.hasExtra("arg_identity_event")) {
                    val data = intent.getStringExtra("arg_identity_event")
                    data?.let { browser.sendUpdateEvent(WebAppMethod.GET_PERSONAL_CARD, JSONObject(it)) }
                        ?: browser.sendFailureEventWithParams(
                            WebAppMethod.GET_PERSONAL_CARD,
                            BridgeErrorCode.MISSING_PARAMS
                        )
                } else {
                    browser.sendFailureEventWithParams(
                        WebAppMethod.GET_PERSONAL_CARD,
                        BridgeErrorCode.USER_DENIED
                    )
                }
            }

            112 -> {
                // The result code and intent are forwarded to the callback unchanged.
                callback.onActivityResult(resultCode, intent)
            }

            116 -> {
                val extras = intent?.extras
                if (resultCode == Activity.RESULT_OK) {
                    // This local ownerId shadows the class field. Bundle.getInt gives 0 for a
                    // missing key, and a missing bundle also yields 0, so either id being 0 counts
                    // as no post.
                    val ownerId = extras?.getInt("ownerId") ?: 0
                    val postId = extras?.getInt("postId") ?: 0

                    when {
                        // Both ids must be non-zero. For example, ownerId 12 with postId 0 skips
                        // the update and falls through to the failure.
                        ownerId != 0 && postId != 0 -> {
                            JSONObject()
                                .put("owner_id", ownerId)
                                .put("post_id", postId)
                        }
                        else -> null
                    }?.let {
                        browser.sendUpdateEvent(WebAppMethod.SHOW_NEW_POST_BOX, it)
                        return
                    }
                }
                // No post was reported back: send the error details instead
                val errorInfo = JSONObject().apply {
                    // When a bundle exists, getInt returns 0 for a missing errorCode, so
                    // error_type is set whenever extras are present.
                    extras?.getInt("errorCode")?.also { put("error_type", it) }

                    val keys = extras?.getStringArrayList("errorKeys")
                    val values = extras?.getStringArrayList("errorValues")
                    if (keys != null && values != null) {
                        val errorData = JSONArray()
                        // Keys and values are paired by index, and zip stops at the shorter list.
                        // So keys ["a","b"] with values ["1"] give only [{"key":"a","value":"1"}].
                        keys.zip(values).forEach { (key, value) ->
                            errorData.put(JSONObject().apply {
                                put("key", key)
                                put("value", value)
                            })
                        }
                        put("error_data", errorData)
                    }
                }
                // The error details go out as a failure event.
                browser.sendFailureEventWithParams(WebAppMethod.SHOW_NEW_POST_BOX, errorInfo)
            }

            106 -> handleGroupPickResult(resultCode, intent)

            104 -> {
                // RESULT_OK with a result string sends it parsed as JSON. A missing string or any
                // other result code gives USER_DENIED.
                val result = intent?.getStringExtra("vk_pay_result")
                if (resultCode == Activity.RESULT_OK && result != null) {
                    // A message that is not a JSON object fails as invalid params.
                    runCatching { JSONObject(result) }.onSuccess { browser.sendUpdateEvent(WebAppMethod.OPEN_PAY_FORM, it) }
                        .onFailure { browser.sendFailureEventWithParams(WebAppMethod.OPEN_PAY_FORM, BridgeErrorCode.INVALID_PARAMS) }
                } else {
                    browser.sendFailureEventWithParams(
                        WebAppMethod.OPEN_PAY_FORM,
                        BridgeErrorCode.USER_DENIED
                    )
                }
            }

            113 -> {
                // RESULT_OK sends {"result": true}. Result code 3 fails with INVALID_PARAMS, and
                // every other code, RESULT_CANCELED included, fails with USER_DENIED.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val successData = JSONObject().put("result", true)
                        browser.sendUpdateEvent(WebAppMethod.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX, successData)
                    }
                    3 -> {
                        browser.sendFailureEventWithParams(
                            WebAppMethod.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX,
                            BridgeErrorCode.INVALID_PARAMS
                        )
                    }
                    else -> {
                        browser.sendFailureEventWithParams(
                            WebAppMethod.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX,
                            BridgeErrorCode.USER_DENIED
                        )
                    }
                }
            }
            117 -> {
                // Only RESULT_OK with an intent and a user id accepted by UserIdUtils.isValid
                // sends {"id": ...}. Every other path fails USERS_SEARCH with USER_DENIED.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        if (intent != null) {
                            // A missing user_id falls back to UserId.DEFAULT, which then passes
                            // through the same validity check.
                            val userId = intent.getParcelableExtra<UserId>("user_id") ?: UserId.DEFAULT

                            if (UserIdUtils.isValid(userId)) {
                                val obj = JSONObject().apply {
                                    put("id", userId)
                                }
                                browser.sendUpdateEvent(WebAppMethod.USERS_SEARCH, obj)
                            } else {
                                browser.sendFailureEventWithParams(
                                    WebAppMethod.USERS_SEARCH,
                                    BridgeErrorCode.USER_DENIED
                                )
                            }
                        } else {
                            browser.sendFailureEventWithParams(
                                WebAppMethod.USERS_SEARCH,
                                BridgeErrorCode.USER_DENIED
                            )
                        }
                    }

                    else -> {
                        browser.sendFailureEventWithParams(
                            WebAppMethod.USERS_SEARCH,
                            BridgeErrorCode.USER_DENIED
                        )
                    }
                }
            }
            118 -> {
                val requestKey = intent?.getStringExtra("request_id") ?: ""

                // Each outcome is published to RequestRegistry.registry, tagged with the ownerId
                // field and the request_id extra. RESULT_OK publishes a plain SimpleRequest,
                // RESULT_CANCELED a DescribedRequest with CANCELLED, and any other code one with
                // ERROR.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val event = SimpleRequest(ownerId, requestKey)
                        RequestRegistry.registry.accept(event)
                    }
                    Activity.RESULT_CANCELED -> {
                        val event = DescribedRequest(ownerId, requestKey, TypedDescription(ErrorType.CANCELLED))
                        RequestRegistry.registry.accept(event)
                    }
                    else -> {
                        val event = DescribedRequest(ownerId, requestKey, TypedDescription(ErrorType.ERROR))
                        RequestRegistry.registry.accept(event)
                    }
                }
            }
            // Both request codes are handed to the share controller, which reads the result code
            // and intent itself.
            102,
            105 -> {
                sharingController.onActivityResult(resultCode, intent)
            }

        }
    }

    /**
     * A disposed CompositeDisposable also disposes anything added to it later. So an invite or
     * group-pick call started after this is cancelled at once.
     */
    fun release() {

        compositeDisposable.dispose()
        sharingController.release()

    }

}
