/*
 * Connects the web app SHARE method to the host share screens and reports outcomes back through
 * the AdController as update or failure events. openApp and openUrl store whether a denial should
 * stay silent, then ask the ServiceLocator host to show a screen. openApp also subscribes to
 * ShareResult values from the relay. onActivityResult turns the returned Intent's boolean extras
 * into a list of share items, and stopSharing and release end the relay subscription. The
 * allowDenial flag links an open call to the activity result that follows it.
 */
package app.share.superapp

import android.app.Activity
import android.content.Intent
import app.access2.WebAppMethod
import app.ads.AdController
import events.AdEventData.BridgeErrorCode
import app.model.WebApiApplication
import app.valvato.ValueRelay
import app.webapp.EventWallPost
import app.webapp.ShareTarget
import com.vk.superapp.navigation.data.AppShareType
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONArray
import org.json.JSONObject
import superapp.bridge.ServiceLocator

class ShareController(
    private val browser: AdController,
    private val onShareSelected: ((AppShareType) -> Unit)?
) {
    /**
     * Holds the current relay subscription. Each subscribeToResults call replaces it, and
     * stopSharing or the handling of a result disposes it.
     */
    private var subscription: Disposable? = null
    /**
     * The open calls copy this from ignoreBase. When it is true, a non-OK activity result is
     * dropped instead of being reported as USER_DENIED.
     */
    private var allowDenial: Boolean = false
    /**
     * Stays true from subscribeToResults until stopSharing, so stopSharing disposes only while a
     * subscription was started here.
     */
    private var sharing: Boolean = false

    // Never assigned, so always null
    private val shareSubscription: Disposable? = null

    private fun subscribeToResults() {
        sharing = true

        ServiceLocator.ensureInitialized()

        ServiceLocator.ensureInitialized()

        // Disposing the previous subscription first stops repeated openApp calls from stacking
        // handlers that would each send an event for the same result.
        subscription?.dispose()
        subscription = ValueRelay.getEmpty()
            .asObservable()
            .ofType(ShareResult::class.java)
            .subscribe { result ->
                subscription?.dispose()
                // A success result is reported as the OTHER share type, both to the callback and
                // to the bridge. An error result becomes UNKNOWN_ERROR.
                if (result is ShareResult.ShareResultSuccess) {
                    val data = JSONObject()
                    val type = AppShareType.OTHER
                    data.put("type", type.getValue())
                    onShareSelected?.invoke(type)
                    browser.sendUpdateEvent(WebAppMethod.SHARE, data)
                } else if (result is ShareResult.ShareResultError) {
                    browser.sendFailureEvent(
                        WebAppMethod.SHARE,
                        BridgeErrorCode.UNKNOWN_ERROR
                    )
                }
            }
    }

    fun openUrl(
        application: WebApiApplication?,
        url: String,
        type: Int,
        ignoreBase: Boolean
    ) {
        // No relay subscription is made here, so only onActivityResult reports outcomes for this
        // path.
        allowDenial = ignoreBase

        ServiceLocator.superappHost().showAddShortcut(application, url, type)
    }

    fun openApp(application: WebApiApplication, url: String, type: Int, ignoreBase: Boolean) {
        allowDenial = ignoreBase
        subscribeToResults()

        ServiceLocator.superappHost().showAppMenu(application, url, type)
    }

    /**
     * Reports a story share with the given reference as story_id, then ends the relay
     * subscription. Both integer arguments are ignored.
     */
    private val onStorySelected = { _: Int, _: Int, reference: String ->
        val data = JSONObject()
        val storyType = AppShareType.STORY
        data.put("type", storyType.getValue())
        data.put("story_id", reference)
        browser.sendUpdateEvent(WebAppMethod.SHARE, data)
        shareSubscription?.dispose()
        recordTime(System.currentTimeMillis())
        stopSharing()
    }

    /**
     * Builds post_id by joining the owner id and the post id with an underscore, so owner 5 and
     * post 7 give "5_7".
     */
    private val onPostSelected = { _: Int, _: Int, post: EventWallPost ->
        val data = JSONObject()
        val postType = AppShareType.POST
        data.put("type", postType.getValue())
        data.put("post_id", "${post.ownerId}_${post.postId}")
        browser.sendUpdateEvent(WebAppMethod.SHARE, data)
        shareSubscription?.dispose()
        recordTime(System.currentTimeMillis())
        stopSharing()
    }

    private fun recordTime(currentTimeMillis: Long) {}

    /**
     * Adds an item only when the intent has an extra named by the type's value and that extra is
     * true. A null intent, a missing extra or a false value adds nothing.
     */
    private fun collectSelected(
        intent: Intent?,
        array: JSONArray,
        type: AppShareType
    ) {
        val key = type.getValue()
        // Comparing with true turns a null intent into false without a separate null check.
        if (true == intent?.hasExtra(key)
            && true == intent.getBooleanExtra(key, false)

        ) {
            val data = JSONObject()
            data.put("type", type.getValue())
            // The callback fires once for each selected type, in the order the caller checks the
            // types.
            onShareSelected?.invoke(type)
            array.put(data)
        }
    }

    private fun stopSharing() {
        if (sharing) {
            ServiceLocator.ensureInitialized()

            ServiceLocator.ensureInitialized()

            subscription?.dispose()
            sharing = false
        }
    }

    /**
     * A non-OK result stops here. It is reported as USER_DENIED unless allowDenial is set, and no
     * items are sent.
     */
    fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            if (!allowDenial) {
                browser.sendFailureEvent(
                    WebAppMethod.SHARE,
                    BridgeErrorCode.USER_DENIED
                )
            }
            return
        }

        val shareTypes = JSONArray()
        val type = AppShareType.MESSAGE.getValue()
        if (true == data?.hasExtra(type)

            && true == data.getBooleanExtra(type, false)
        ) {
            val messageShare = JSONObject()
            val messageType = AppShareType.MESSAGE
            messageShare.put("type", messageType.getValue())
            onShareSelected?.invoke(messageType)
            val users = JSONArray()
            // Only targets with non-empty first and last names become user entries. For example,
            // with two targets where one has an empty last name, users holds one entry.
            data?.getParcelableArrayListExtra<ShareTarget>("targets")?.forEach { target ->
                if (target.firstName.isNotEmpty() && target.lastName.isNotEmpty()) {
                    val user = JSONObject()
                    user.put("id", target.id)
                    user.put("first_name", target.firstName)
                    user.put("last_name", target.lastName)
                    user.put("photo", target.photo)
                    user.put("sex", target.sex)
                    users.put(user)
                }
            }
            // The users key is left out rather than sent as an empty array.
            if (users.length() > 0) {
                messageShare.put("users", users)
            }
            shareTypes.put(messageShare)
        }

        // This call order sets the order of the items after the message entry. If MESSAGE and QR
        // are both true, the items are the message entry followed by the QR entry.
        collectSelected(data, shareTypes, AppShareType.QR)
        collectSelected(data, shareTypes, AppShareType.OTHER)
        collectSelected(data, shareTypes, AppShareType.COPY_LINK)
        collectSelected(data, shareTypes, AppShareType.STORY)
        collectSelected(data, shareTypes, AppShareType.POST)
        collectSelected(data, shareTypes, AppShareType.CREATE_CHAT)
        collectSelected(data, shareTypes, AppShareType.WALL)

        // An OK result with no true flags sends no event.
        if (shareTypes.length() > 0) {
            val payload = JSONObject()
            payload.put("items", shareTypes)
            browser.sendUpdateEvent(WebAppMethod.SHARE, payload)
        }
    }

    /**
     * Ends the relay subscription if one is active. If no subscription was started, it does
     * nothing.
     */
    fun release() {
        stopSharing()
    }

    companion object
}
