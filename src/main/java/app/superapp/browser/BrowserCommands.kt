/*
 * Receives each bridge call from the page, checks its params and the block list, then dispatches
 * by WebAppMethod. Auth and app calls go to AppMethodsHandler and AuthDelegate, and community
 * calls to CommunityMethods. Sensors, haptics, pixels and boxes go to their own handlers, and
 * storage and a few small features to one BaseAccessFeature per method. The methods answered by
 * the kit's own screens go to BrowserHostCalls. The same object is the screen's permission source:
 * observePermissions fetches the app's permissions and stores the granted list that isGranted
 * reads. Most handlers are lazy, so only the features a page uses are built.
 */
package app.superapp.browser

import android.app.Activity
import android.content.Intent
import app.access.AllowMessagesFromGroupPermission
import app.access.BaseAccessFeature
import app.access.ContactsHost
import app.access.CopyTextHandler
import app.access.EmailRequestHandler
import app.access.JoinGroupHandler
import app.access.KeepScreenOnHandler
import app.access.PhoneNumberAccessFeature
import app.access.StorageGetHandler
import app.access.StorageGetKeysHandler
import app.access.StorageSetHandler
import app.access.WidgetPreviewHandler
import app.access2.BridgeHost
import app.access2.WebAppMethod
import app.apps.PermissionManager
import app.bridge.handlers.ActivityActionHandler
import app.bridge.handlers.AppMethodsHandler
import app.bridge.handlers.AuthDelegate
import app.bridge.handlers.AuthExchangeHandler
import app.auth2.AuthLib
import app.bridge.handlers.ClipBoxEventHandler
import app.bridge.handlers.CommunityMethods
import app.bridge.handlers.HapticsHandler
import app.bridge.handlers.NativePaymentHandler
import app.bridge.handlers.OrderAndSubscriptionHandler
import app.bridge.handlers.PixelHandler
import app.bridge.handlers.SensorSubscriber
import app.bridge.handlers.StoryBoxHandler
import app.bridge.handlers.VoiceAssistantHandler
import app.model.AppPermissions
import auth.AuthFieldType
import auth.BrowserAuthState
import events.AdEventData.BridgeErrorCode
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import superapp.bridge.ServiceLocator

/**
 * The commands of one browser screen: each bridge method the page calls goes to the handler the
 * kit has for it ([call]); the access features get the bridge and this permission source, and the
 * handlers that ask for a user field reach them through [getHandler].
 */
class BrowserCommands(private val fragment: CatalogBanner, private val bridge: MiniAppBridge) :
    BrowserAuthState, PermissionManager {

    /**
     * Read through the presenter on every use, so it follows whichever app the presenter currently
     * shows.
     */
    private val appId: Long
        get() = fragment.presenter.userId

    /**
     * appMethods and community share this one delegate.
     */
    private val authDelegate = AuthDelegate(bridge)
    private val appMethods = AppMethodsHandler(bridge, authDelegate)
    private val community = CommunityMethods(bridge, authDelegate)
    /**
     * This and the lazy handlers below are built on first use and then reused for the rest of the
     * screen's life.
     */
    private val haptics by lazy { HapticsHandler(bridge) }
    private val accelerometer by lazy { SensorSubscriber.createAccelerometer(bridge) }
    private val deviceMotion by lazy { SensorSubscriber.createDeviceMotion(bridge) }
    private val gyroscope by lazy { SensorSubscriber.createGyroscope(bridge) }
    private val retargeting by lazy { PixelHandler.createRetargeting(bridge) }
    private val conversion by lazy { PixelHandler.createConversion(bridge) }
    private val storyBox by lazy { StoryBoxHandler(bridge) }
    private val clipBox by lazy { ClipBoxEventHandler(bridge) }
    private val orders by lazy { OrderAndSubscriptionHandler(bridge) }
    private val activityActions by lazy { ActivityActionHandler(bridge) }
    private val voiceAssistant by lazy { VoiceAssistantHandler(bridge) }
    private val nativePayment by lazy { NativePaymentHandler(bridge) }
    /** A sign-in by the page's exchange token is the kit's sign-in: AuthLib's listeners get it. */
    private val exchangeAuth by lazy {
        // requireContext runs on the first exchange-token call, so the fragment must be attached
        // by then.
        AuthExchangeHandler(fragment.requireContext(), null, bridge) { authResult ->
            AuthLib.keepSession(authResult)
            AuthLib.notifyCallbacks { it.onAuthResult(authResult) }
        }
    }
    private val host = BrowserHostCalls(fragment, bridge)
    /**
     * One feature per key, shared by execute (keyed by WebAppMethod) and getHandler (keyed by
     * AuthFieldType); keys of the two enum types never collide.
     */
    private val features = HashMap<Any, BaseAccessFeature>()
    /**
     * Empty until the first permissions fetch, so isGranted answers false before then.
     */
    private var granted: List<String> = emptyList()

    /**
     * init runs once, when the feature is first made, with the bridge and this object as its
     * permission source; later calls return the same instance.
     */
    private fun feature(key: Any, create: () -> BaseAccessFeature): BaseAccessFeature =
        features.getOrPut(key) { create().also { it.init(bridge, this) } }

    companion object {
        private const val FRIENDS_CODE = 108
    }

    private fun execute(method: WebAppMethod, data: String?, create: () -> BaseAccessFeature) {
        feature(method, create).execute(data)
    }

    /** Runs the page's call of [method] with its JSON [data]; the call's request_id is kept for its reply. */
    fun call(method: WebAppMethod, data: String?) {
        // A call whose params fail the bridge's check stops here, before the screen is touched.
        if (!bridge.checkParams(method, data)) return
        // Runs before the block check, so it also runs for calls that are then refused.
        fragment.actAsHost()
        if (bridge.isBlocked(method)) {
            // A blocked method gets ACCESS_DENIED and no handler runs.
            bridge.sendEventFailed(method, BridgeErrorCode.ACCESS_DENIED)
            return
        }
        // Handlers that take a non-null string get "" when the page sent no data; the others get
        // data as is, null included.
        val json = data ?: ""
        when (method) {
            // Needs no handler: the bridge's success result is sent at once.
            WebAppMethod.APP_INIT -> bridge.sendResult(method, BridgeHost.successResult())
            WebAppMethod.GET_USER_INFO -> appMethods.getUserInfo(data)
            WebAppMethod.CREATE_HASH -> appMethods.createHash(data)
            WebAppMethod.GET_EMAIL -> appMethods.getEmail(data)
            WebAppMethod.GET_PHONE_NUMBER -> appMethods.getPhoneNumber(data)
            WebAppMethod.GET_AUTH_TOKEN -> appMethods.getAuthToken(json)
            WebAppMethod.GET_SILENT_TOKEN -> appMethods.getSilentToken(json)
            WebAppMethod.IN_APP_PURCHASE -> appMethods.inAppPurchase(json)
            WebAppMethod.IS_NATIVE_PAYMENT_ENABLED -> nativePayment.isNativePaymentEnabled(data)
            // A blank body becomes "{}", so a missing exchange_token reaches authorize as the
            // empty string optString returns, not as an exception.
            WebAppMethod.AUTH_BY_EXCHANGE_TOKEN -> exchangeAuth.authorize(JSONObject(json.ifBlank { "{}" }).optString("exchange_token"))
            WebAppMethod.CHECK_ALLOWED_SCOPES -> authDelegate.checkAllowedScopes(data)
            // Both run: CommunityMethods gets the raw data first, then BrowserHostCalls starts the
            // community picker.
            WebAppMethod.ADD_TO_COMMUNITY -> { community.addToCommunity(data); host.call(method, json) }
            WebAppMethod.GET_COMMUNITY_AUTH_TOKEN -> community.getCommunityAuthToken(json)
            WebAppMethod.GET_COMMUNITY_TOKEN -> community.getCommunityToken(data)
            WebAppMethod.GET_GROUP_INFO -> community.getGroupInfo(data)
            WebAppMethod.JOIN_GROUP -> community.joinGroup(data)
            WebAppMethod.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX -> community.showCommunityWidgetPreviewBox(data)
            WebAppMethod.TAPTIC_IMPACT_OCCURRED -> haptics.hapticImpactOccurred(json)
            WebAppMethod.TAPTIC_NOTIFICATION_OCCURRED -> haptics.notificationOccurred(json)
            WebAppMethod.TAPTIC_SELECTION_CHANGED -> haptics.selectionChanged(json)
            WebAppMethod.ACCELEROMETER_START -> accelerometer.start(data)
            WebAppMethod.ACCELEROMETER_STOP -> accelerometer.stop()
            WebAppMethod.DEVICE_MOTION_START -> deviceMotion.start(data)
            WebAppMethod.DEVICE_MOTION_STOP -> deviceMotion.stop()
            WebAppMethod.GYROSCOPE_START -> gyroscope.start(data)
            WebAppMethod.GYROSCOPE_STOP -> gyroscope.stop()
            WebAppMethod.RETARGETING_PIXEL -> retargeting.trackPixelEvent(data)
            WebAppMethod.CONVERSION_HIT -> conversion.trackPixelEvent(data)
            WebAppMethod.SHOW_STORY_BOX -> storyBox.showStoryBox(data)
            WebAppMethod.SHOW_CLIP_BOX -> clipBox.openClipBox(data)
            WebAppMethod.SHOW_ORDER_BOX -> orders.showOrderBox(data)
            WebAppMethod.SHOW_SUBSCRIPTION_BOX -> orders.handleSubscriptionAction(data)
            WebAppMethod.OPEN_CODE_READER -> activityActions.openCodeReader(data)
            WebAppMethod.OPEN_CONTACTS -> activityActions.openContacts(data)
            WebAppMethod.VMOJI_UPLOAD_PHOTO -> activityActions.uploadVmojiPhoto(data)
            WebAppMethod.VOICE_ASSISTANT_PERFORM_EVENT -> voiceAssistant.performVoiceAssistantEvent(data)
            // This and the next few methods go through feature(), so each keeps a single
            // BaseAccessFeature for the screen's life.
            WebAppMethod.STORAGE_GET -> execute(method, data) { StorageGetHandler() }
            WebAppMethod.STORAGE_GET_KEYS -> execute(method, data) { StorageGetKeysHandler() }
            WebAppMethod.STORAGE_SET -> execute(method, data) { StorageSetHandler() }
            WebAppMethod.COPY_TEXT -> execute(method, data) { CopyTextHandler() }
            WebAppMethod.KEEP_SCREEN_ON -> execute(method, data) { KeepScreenOnHandler(fragment) }
            // appId is read when the feature is first made; that instance keeps that value even if
            // the presenter's app changes later.
            WebAppMethod.ALLOW_MESSAGES_FROM_GROUP -> execute(method, data) { AllowMessagesFromGroupPermission(appId) }
            WebAppMethod.ADD_TO_HOME_SCREEN -> fragment.addToHome.onBridgeShortcutRequest()
            WebAppMethod.RECOMMEND_APP ->
                fragment.sendRecommendation(appId, true, RecommendAppAction(fragment.browserView), ShowRecommendBoxAction(fragment.browserView))
            WebAppMethod.ADD_TO_FAVORITES -> fragment.menuActions.addToFavorites()
            WebAppMethod.SHARE -> {
                // A missing or empty link falls back to the page's current URL, or to "" when
                // there is none.
                val link = data?.let { JSONObject(it).optString("link") }.orEmpty()
                fragment.share(link.ifEmpty { fragment.currentUrl.orEmpty() })
            }
            WebAppMethod.GET_FRIENDS -> {
                // With no data, multi is false.
                val multi = data?.let { JSONObject(it).optBoolean("multi") } ?: false
                ServiceLocator.superappHost().setNotificationsEnabled(multi, FRIENDS_CODE)
            }
            // With no data the screen closes with an empty JSONObject, so the status is "" and the
            // payload null.
            WebAppMethod.CLOSE_APP -> close(data?.let { JSONObject(it) } ?: JSONObject())
            WebAppMethod.SHOW_INVITE_BOX, WebAppMethod.USERS_SEARCH, WebAppMethod.GET_PERSONAL_CARD,
            WebAppMethod.OPEN_EXTERNAL_LINK, WebAppMethod.OPEN_PACKAGE, WebAppMethod.DOWNLOAD_FILE, WebAppMethod.OPEN_APP,
            WebAppMethod.OPEN_PAY_FORM, WebAppMethod.SHOW_IMAGES, WebAppMethod.SET_VIEW_SETTINGS -> host.call(method, json)
            else -> bridge.onMethodNotHandled(method)
        }
    }

    /**
     * The page closes itself with a status and payload: the screen that opened it gets them as its
     * result (request code 107 there), and this screen finishes.
     */
    private fun close(params: JSONObject) {
        // A missing payload, or one that is not an object, puts a null extra.
        val result = Intent()
            .putExtra("VKWebAppClose_status", params.optString("status"))
            .putExtra("VKWebAppClose_payload", params.optJSONObject("payload")?.toString())
            .putExtra("request_id", bridge.requestIdOf(WebAppMethod.CLOSE_APP))
        // The page gets its success answer before the screen closes.
        bridge.sendResult(WebAppMethod.CLOSE_APP, BridgeHost.successResult())
        // The result is set before closeApp so that it comes back with the closing screen.
        // activity is null when the fragment is detached, and then no result is set.
        fragment.activity?.setResult(Activity.RESULT_OK, result)
        fragment.closeApp()
    }

    /** The access feature for what a handler asks of the user; null for the code reader and vmoji. */
    override fun getHandler(type: AuthFieldType): BaseAccessFeature? = when (type) {
        // Each field type keeps one feature, made on first request, in the same map execute uses.
        AuthFieldType.EMAIL -> feature(type) { EmailRequestHandler(fragment) }
        AuthFieldType.PHONE -> feature(type) { PhoneNumberAccessFeature(fragment) }
        AuthFieldType.JOIN_GROUP -> feature(type) { JoinGroupHandler(fragment) }
        AuthFieldType.COMMUNITY_WIDGET_PREVIEW_BOX -> feature(type) { WidgetPreviewHandler() }
        AuthFieldType.OPEN_CONTACTS -> feature(type) { ContactsHost(fragment) }
        else -> null
    }

    /**
     * Each emission replaces the stored granted list, so isGranted follows the latest fetch.
     */
    override fun observePermissions(): Observable<AppPermissions> =
        BrowserAuthState.fetchPermissions(appId).doOnNext { granted = it.grantedPermissions }

    /** Stops the sensor streams the page started. */
    override fun release() {
        // The sensor subscribers are lazy, so a sensor the page never started is created here just
        // to be unsubscribed.
        accelerometer.unsubscribe()
        deviceMotion.unsubscribe()
        gyroscope.unsubscribe()
    }

    /** Whether the app holds [permission], as the server listed the app's permissions when last asked. */
    override fun isGranted(permission: PermissionManager.Permission): Boolean = permission.key in granted

    /**
     * Fetches again for each subscription and, through observePermissions, refreshes the stored
     * list as well.
     */
    override fun observeGranted(permission: PermissionManager.Permission): Observable<Boolean> =
        observePermissions().map { permission.key in it.grantedPermissions }
}
