/*
 * Lists bridge methods that are called by name, pairing each wire name with a default permission,
 * a visibility level and the names of the events sent back on success and on failure.
 * Visibility.allows compares an entry's access against the caller's level, so the access field
 * decides reachability, while the permission field is carried for other code to read. Event names
 * are stored only where they depart from the usual pattern. getSuccessEvent and getFailureEvent
 * fill an empty slot by appending Result or Failed to the method name. Entries whose event slots
 * stay null keep the derived names.
 */
package app.access2

/**
 * methodName is the string the getters build event names from, and it differs from the constant's
 * own name in several entries. Permission and access are independent: one does not limit the
 * other. The two event slots are private and default to null, and a null slot means "derive from
 * methodName". Entries that pass null explicitly behave exactly like entries that omit the
 * argument.
 */
enum class WebAppMethod(
    val methodName: String,
    val permission: AccessState,
    val access: Visibility,
    private val successEvent: String? = null,
    private val failureEvent: String? = null
) {
    /**
     * The three-argument form leaves both events null, so both event names are derived, each being
     * methodName with Result or Failed appended.
     */
    APP_INIT("VKWebAppInit", AccessState.ALLOWED, Visibility.PUBLIC),
    /**
     * The failure slot holds a non-null empty string, and the elvis in getFailureEvent replaces
     * only null, so the empty string is returned as is rather than a derived name. The success
     * event is still derived. This pattern, always on ALLOWED INTERNAL entries, recurs for
     * FORCE_LOGOUT, REDIRECT, GROUP_CREATED and ACTION_DONE.
     */
    APP_ALERT("VKWebAppAlert", AccessState.ALLOWED, Visibility.INTERNAL, null, ""),
    CALL_API_METHOD("VKWebAppCallAPIMethod", AccessState.ALLOWED, Visibility.PUBLIC),
    /**
     * The success event is named explicitly because it is not methodName plus Result, while the
     * null failure slot still yields the derived Failed name.
     */
    FRIENDS_SEARCH(
        "VKWebAppFriendsSearch",
        AccessState.ALLOWED,
        Visibility.INTERNAL,
        "VKWebAppFriendsFound",
        null
    ),
    /**
     * The entry is INTERNAL, so Visibility.allows returns false when the receiver is PUBLIC,
     * whatever the FORBIDDEN permission says.
     */
    AUTH_PAUSE_REQUESTS("VKWebAppAuthPauseRequests", AccessState.FORBIDDEN, Visibility.INTERNAL),

    /**
     * This entry overrides only the success event. Its failure name is derived from the method
     * name.
     */
    AUTH_BY_EXCHANGE_TOKEN(
        "VKWebAppAuthByExchangeToken",
        AccessState.ALLOWED,
        Visibility.INTERNAL,
        "VKWebAppAuthByExchangeTokenSuccess",
        null
    ),

    AUTH_RESUME_REQUESTS("VKWebAppAuthResumeRequests", AccessState.FORBIDDEN, Visibility.INTERNAL),

    /**
     * As with APP_ALERT, the empty failure string passes through getFailureEvent unchanged.
     */
    FORCE_LOGOUT("VKWebAppForceLogout", AccessState.ALLOWED, Visibility.INTERNAL, null, ""),

    /**
     * A PUBLIC entry whose success event is listed explicitly, so getSuccessEvent returns the
     * stored name instead of the derived Result form. The failure event stays derived.
     */
    GET_AUTH_TOKEN(
        "VKWebAppGetAuthToken",
        AccessState.PARTIALLY_ALLOWED,
        Visibility.PUBLIC,
        "VKWebAppAccessTokenReceived",
        null
    ),

    /**
     * Passing null twice is the same as omitting both event arguments, so both names are derived.
     */
    GET_CUSTOM_CONFIG("VKWebAppGetCustomConfig", AccessState.FORBIDDEN, Visibility.INTERNAL, null, null),

    OAUTH_ACTIVATE("VKWebAppOAuthActivate", AccessState.FORBIDDEN, Visibility.INTERNAL),

    OAUTH_DEACTIVATE("VKWebAppOAuthDeactivate", AccessState.FORBIDDEN, Visibility.INTERNAL),

    /**
     * PUBLIC access with FORBIDDEN permission: visibility lets any caller level reach the entry,
     * and the permission is a separate value.
     */
    VALIDATE_PHONE("VKWebAppValidatePhone", AccessState.FORBIDDEN, Visibility.PUBLIC),
    PROFILE_EDIT_SUCCESS(
        "VKWebAppProfileEditSuccess",
        AccessState.ALLOWED,
        Visibility.INTERNAL,
        null,
        null
    ),
    UPDATE_POST_PROMOTION_STATUS(
        "VKWebAppUpdatePostPromotionStatus",
        AccessState.ALLOWED,
        Visibility.INTERNAL
    ),

    GET_COMMUNITY_TOKEN(
        "VKWebAppGetCommunityToken",
        AccessState.PARTIALLY_ALLOWED,
        Visibility.PUBLIC
    ),

    CHECK_ALLOWED_SCOPES("VKWebAppCheckAllowedScopes", AccessState.FORBIDDEN, Visibility.PUBLIC),

    /**
     * The stored success name replaces the derived one here too. The failure name is still
     * methodName followed by Failed.
     */
    GET_COMMUNITY_AUTH_TOKEN(
        "VKWebAppGetCommunityAuthToken",
        AccessState.PARTIALLY_ALLOWED,
        Visibility.PUBLIC,
        "VKWebAppCommunityTokenReceived",
        null
    ),

    GET_CLIENT_VERSION("VKWebAppGetClientVersion", AccessState.ALLOWED, Visibility.PUBLIC),

    GET_GEODATA("VKWebAppGetGeodata", AccessState.PARTIALLY_ALLOWED, Visibility.PUBLIC),

    GET_USER_INFO("VKWebAppGetUserInfo", AccessState.ALLOWED, Visibility.PUBLIC),

    GET_GROUP_INFO("VKWebAppGetGroupInfo", AccessState.ALLOWED, Visibility.PUBLIC),

    LEAVE_GROUP("VKWebAppLeaveGroup", AccessState.ALLOWED, Visibility.PUBLIC),

    KEEP_SCREEN_ON("VKWebAppKeepScreenOn", AccessState.FORBIDDEN, Visibility.PUBLIC),

    SHARE("VKWebAppShare", AccessState.FORBIDDEN, Visibility.PUBLIC),

    SET_VIEW_SETTINGS("VKWebAppSetViewSettings", AccessState.FORBIDDEN, Visibility.PUBLIC),

    OPEN_PAY_FORM("VKWebAppOpenPayForm", AccessState.FORBIDDEN, Visibility.PUBLIC),

    GET_PHONE_NUMBER("VKWebAppGetPhoneNumber", AccessState.PARTIALLY_ALLOWED, Visibility.PUBLIC),

    SHOW_WALL_POST_BOX("VKWebAppShowWallPostBox", AccessState.FORBIDDEN, Visibility.PUBLIC),

    GET_EMAIL("VKWebAppGetEmail", AccessState.PARTIALLY_ALLOWED, Visibility.PUBLIC),

    ALLOW_NOTIFICATIONS("VKWebAppAllowNotifications", AccessState.PARTIALLY_ALLOWED, Visibility.PUBLIC),

    DENY_NOTIFICATIONS("VKWebAppDenyNotifications", AccessState.ALLOWED, Visibility.PUBLIC),

    SET_LOCATION("VKWebAppSetLocation", AccessState.ALLOWED, Visibility.PUBLIC),

    SEND_PAYLOAD("VKWebAppSendPayload", AccessState.ALLOWED, Visibility.PUBLIC),

    JOIN_GROUP("VKWebAppJoinGroup", AccessState.FORBIDDEN, Visibility.PUBLIC),

    OPEN_QR("VKWebAppOpenQR", AccessState.FORBIDDEN, Visibility.PUBLIC),

    OPEN_CODE_READER("VKWebAppOpenCodeReader", AccessState.ALLOWED, Visibility.PUBLIC),

    VMOJI_UPLOAD_PHOTO("VKWebAppVmojiUploadPhoto", AccessState.ALLOWED, Visibility.PUBLIC),

    OPEN_APP("VKWebAppOpenApp", AccessState.FORBIDDEN, Visibility.PUBLIC),
    CLOSE_APP("VKWebAppClose", AccessState.FORBIDDEN, Visibility.PUBLIC),

    GET_PERSONAL_CARD("VKWebAppGetPersonalCard", AccessState.ALLOWED, Visibility.PUBLIC),

    /**
     * Only the fourth argument is given, so the failure slot keeps its null default and
     * getFailureEvent derives the name from methodName.
     */
    OPEN_CONTACTS("VKWebAppOpenContacts", AccessState.FORBIDDEN, Visibility.PUBLIC, "VKWebAppContactsDone"),

    OPEN_EXTERNAL_LINK("VKWebAppOpenExternalLink", AccessState.ALLOWED, Visibility.PUBLIC),

    GET_FRIENDS(
        "VKWebAppGetFriends",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC,
        null,
        null
    ),

    RESIZE_WINDOW(
        "VKWebAppResizeWindow",
        AccessState.ALLOWED,
        Visibility.PUBLIC,
        null,
        null
    ),

    SCROLL(
        "VKWebAppScroll",
        AccessState.ALLOWED,
        Visibility.PUBLIC,
        null,
        null
    ),

    /**
     * This entry uses the empty failure string again, so getFailureEvent returns it unchanged. The
     * success event is derived.
     */
    REDIRECT(
        "VKWebAppRedirect",
        AccessState.ALLOWED,
        Visibility.INTERNAL,
        null,
        ""
    ),

    FLASH_GET_INFO("VKWebAppFlashGetInfo", AccessState.ALLOWED, Visibility.PUBLIC),
    FLASH_SET_LEVEL("VKWebAppFlashSetLevel", AccessState.ALLOWED, Visibility.PUBLIC),

    SHOW_IMAGES(
        "VKWebAppShowImages",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC,
        null,
        null
    ),
    /**
     * The empty failure string passes through getFailureEvent unchanged, as on the other entries
     * that use it.
     */
    GROUP_CREATED("VKWebAppGroupCreated", AccessState.ALLOWED, Visibility.INTERNAL, null, ""),
    OPEN_LIVE_COVER_CAMERA("VKWebAppOpenLiveCoverCamera", AccessState.ALLOWED, Visibility.INTERNAL),
    SHOW_COMMUNITY_WIDGET_PREVIEW_BOX(
        "VKWebAppShowCommunityWidgetPreviewBox",
        AccessState.ALLOWED,
        Visibility.PUBLIC
    ),
    UPDATE_COMMUNITY_PAGE("VKWebAppUpdateCommunityPage", AccessState.ALLOWED, Visibility.INTERNAL),
    GROUP_INVITE_LINK_CREATED(
        "VKWebAppGroupInviteLinkCreated",
        AccessState.ALLOWED,
        Visibility.PUBLIC
    ),
    SHOW_QR("VKWebAppShowQR", AccessState.ALLOWED, Visibility.PUBLIC),
    GROUP_INVITE_LINK_DELETED(
        "VKWebAppGroupInviteLinkDeleted",
        AccessState.ALLOWED,
        Visibility.PUBLIC
    ),
    OPEN_P2P("VKWebAppOpenP2P", AccessState.FORBIDDEN, Visibility.INTERNAL),

    /**
     * These three entries, together with ADD_TO_COMMUNITY, are the keys of EventPermissionPolicy's
     * table, so permissionFor reads their state from that table rather than from this field.
     */
    ADD_TO_FAVORITES("VKWebAppAddToFavorites", AccessState.PARTIALLY_ALLOWED, Visibility.PUBLIC),
    ADD_TO_HOME_SCREEN("VKWebAppAddToHomeScreen", AccessState.ALLOWED, Visibility.PUBLIC),
    ALLOW_MESSAGES_FROM_GROUP("VKWebAppAllowMessagesFromGroup", AccessState.PARTIALLY_ALLOWED, Visibility.PUBLIC),
    RECOMMEND_APP("VKWebAppRecommend", AccessState.ALLOWED, Visibility.PUBLIC),
    RETARGETING_PIXEL("VKWebAppRetargetingPixel", AccessState.ALLOWED, Visibility.PUBLIC),

    CONVERSION_HIT("VKWebAppConversionHit", AccessState.ALLOWED, Visibility.PUBLIC),
    ADD_TO_HOME_SCREEN_INFO(
        "VKWebAppAddToHomeScreenInfo",
        AccessState.ALLOWED,
        Visibility.PUBLIC,
        null,
        null
    ),
    OPEN_PACKAGE("VKWebAppOpenPackage", AccessState.ALLOWED, Visibility.INTERNAL),
    DONUT_SUBSCRIPTION_PAID("VKWebAppDonutSubscriptionPaid", AccessState.ALLOWED, Visibility.INTERNAL),
    CUSTOM_MESSAGE("VKWebAppCustomMessage", AccessState.FORBIDDEN, Visibility.PUBLIC),
    GET_ADS("VKWebAppGetAds", AccessState.ALLOWED, Visibility.PUBLIC, null, null),
    OPEN_ARTICLE("VKWebAppOpenArticle", AccessState.FORBIDDEN, Visibility.PUBLIC),
    DOWNLOAD_FILE("VKWebAppDownloadFile", AccessState.FORBIDDEN, Visibility.PUBLIC),
    SHOW_NEW_POST_BOX("VKWebAppShowNewPostBox", AccessState.FORBIDDEN, Visibility.PUBLIC),
    GET_CONFIG("VKWebAppGetConfig", AccessState.ALLOWED, Visibility.PUBLIC),
    /**
     * The constant's name and its method string differ, and only the method string feeds the
     * derived event names.
     */
    GROUP_UPDATE_MARKET_PROMOTION_STATUS(
        "VKWebAppUpdateMarketPromotionStatus",
        AccessState.ALLOWED,
        Visibility.PUBLIC
    ),
    CHANGE_PASSWORD(
        "VKWebAppChangePassword",
        AccessState.FORBIDDEN,
        Visibility.INTERNAL,
        null,
        null
    ),
    CREATE_HASH("VKWebAppCreateHash", AccessState.ALLOWED, Visibility.PUBLIC),
    GET_GRANTED_PERMISSION("VKWebAppGetGrantedPermissions", AccessState.ALLOWED, Visibility.PUBLIC),
    IN_APP_PURCHASE("VKWebAppMakeInAppPurchase", AccessState.ALLOWED, Visibility.PUBLIC),
    APP_UPDATE_INFO("VKWebAppUpdateInfo", AccessState.ALLOWED, Visibility.PUBLIC),
    GET_LAUNCH_PARAMS("VKWebAppGetLaunchParams", AccessState.ALLOWED, Visibility.PUBLIC),
    GAME_INSTALLED("VKWebAppGameInstalled", AccessState.ALLOWED, Visibility.PUBLIC),
    SHOW_LEADER_BOARD_BOX("VKWebAppShowLeaderBoardBox", AccessState.FORBIDDEN, Visibility.PUBLIC),
    SHOW_ORDER_BOX("VKWebAppShowOrderBox", AccessState.FORBIDDEN, Visibility.PUBLIC),
    SHOW_SUBSCRIPTION_BOX(
        "VKWebAppShowSubscriptionBox",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC
    ),
    SHOW_REQUEST_BOX(
        "VKWebAppShowRequestBox",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC
    ),
    SHOW_INVITE_BOX(
        "VKWebAppShowInviteBox",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC
    ),
    SHOW_NATIVE_ADS("VKWebAppShowNativeAds", AccessState.FORBIDDEN, Visibility.PUBLIC),
    CHECK_NATIVE_ADS("VKWebAppCheckNativeAds", AccessState.FORBIDDEN, Visibility.PUBLIC),
    /**
     * This is the last entry using the empty failure string.
     */
    ACTION_DONE("VKWebAppActionDone", AccessState.ALLOWED, Visibility.INTERNAL, null, ""),

    SET_PAYMENT_TOKEN("VKWebAppSetPaymentToken", AccessState.ALLOWED, Visibility.INTERNAL),
    /**
     * The explicit success name replaces the derived one, while the null failure slot falls back
     * to methodName plus Failed.
     */
    USERS_SEARCH("VKWebAppUsersSearch", AccessState.FORBIDDEN, Visibility.INTERNAL, "VKWebAppUserFound", null),
    /**
     * This is the only entry that overrides both events with non-empty names, so neither getter
     * uses the derived form for it.
     */
    LIBVERIFY_REQUEST(
        "VKWebAppLibverifyRequest",
        AccessState.ALLOWED,
        Visibility.INTERNAL,
        "VKWebAppLibverifyOnConfirmed",
        "VKWebAppLibverifyOnError"
    ),
    LIBVERIFY_CHECK("VKWebAppLibverifyCheck", AccessState.ALLOWED, Visibility.INTERNAL),

    STORAGE_SET("VKWebAppStorageSet", AccessState.ALLOWED, Visibility.PUBLIC),
    STORAGE_GET("VKWebAppStorageGet", AccessState.ALLOWED, Visibility.PUBLIC),
    STORAGE_GET_KEYS("VKWebAppStorageGetKeys", AccessState.ALLOWED, Visibility.PUBLIC),

    SHOW_STORY_BOX("VKWebAppShowStoryBox", AccessState.ALLOWED, Visibility.PUBLIC),
    /**
     * The derived event names come from the method string, not from this longer constant name.
     */
    SEND_STORY_APP_SUBSCRIBE_STORY_APP(
        "VKWebAppSubscribeStoryApp",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC
    ),
    SHOW_CLIP_BOX("VKWebAppShowClipBox", AccessState.ALLOWED, Visibility.PUBLIC),
    GET_CLIENT_LOGS_AVAILABILITY(
        "VKWebAppGetClientLogsAvailability",
        AccessState.ALLOWED,
        Visibility.INTERNAL
    ),
    GET_CLIENT_LOGS("VKWebAppGetClientLogs", AccessState.ALLOWED, Visibility.INTERNAL),
    COPY_TEXT("VKWebAppCopyText", AccessState.FORBIDDEN, Visibility.PUBLIC),
    INSTALL_BUNDLE("VKWebAppInstallBundle", AccessState.FORBIDDEN, Visibility.INTERNAL),
    APP_LOGOUT("VKWebAppLogout", AccessState.FORBIDDEN, Visibility.INTERNAL),

    AUDIO_GET_STATUS("VKWebAppAudioGetStatus", AccessState.ALLOWED, Visibility.PUBLIC),
    /**
     * The constant says RESUME but the method string ends in Unpause, and the derived event names
     * follow the string.
     */
    AUDIO_RESUME("VKWebAppAudioUnpause", AccessState.ALLOWED, Visibility.PUBLIC),
    AUDIO_PAUSE("VKWebAppAudioPause", AccessState.ALLOWED, Visibility.PUBLIC),
    AUDIO_STOP("VKWebAppAudioStop", AccessState.ALLOWED, Visibility.PUBLIC),
    AUDIO_SET_POSITION("VKWebAppAudioSetPosition", AccessState.ALLOWED, Visibility.PUBLIC),
    AUDIO_PLAY("VKWebAppAudioPlay", AccessState.ALLOWED, Visibility.PUBLIC),
    SECURE_TOKEN_GET("VKWebAppSecureTokenGet", AccessState.FORBIDDEN, Visibility.PUBLIC),
    SECURE_TOKEN_GET_INFO("VKWebAppSecureTokenGetInfo", AccessState.FORBIDDEN, Visibility.PUBLIC),
    SECURE_TOKEN_SET("VKWebAppSecureTokenSet", AccessState.FORBIDDEN, Visibility.PUBLIC),
    SECURE_TOKEN_REMOVE("VKWebAppSecureTokenRemove", AccessState.FORBIDDEN, Visibility.PUBLIC),
    SECURE_TOKEN_REQUEST_ACCESS(
        "VKWebAppSecureTokenRequestAccess",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC
    ),
    /**
     * Despite the constant's name, this is a method entry like the others, and both of its events
     * are derived from methodName.
     */
    CAN_ADD_VIRTUAL_CARD_EVENT_NAME(
        "VKWebAppCanAddVirtualCard",
        AccessState.FORBIDDEN,
        Visibility.INTERNAL
    ),
    ADD_CARD("VKWebAppAddCard", AccessState.FORBIDDEN, Visibility.INTERNAL),

    MY_TRACKER_ID("VKWebAppGetMyTrackerId", AccessState.ALLOWED, Visibility.INTERNAL),
    IS_NATIVE_PAYMENT_ENABLED(
        "VKWebAppIsNativePaymentEnabled",
        AccessState.ALLOWED,
        Visibility.PUBLIC
    ),
    GET_SILENT_TOKEN(
        "VKWebAppGetSilentToken",
        AccessState.ALLOWED,
        Visibility.PUBLIC,
        null,
        null
    ),
    AUTH_RESTORE(
        "VKWebAppAuthRestore",
        AccessState.ALLOWED,
        Visibility.INTERNAL,
        null,
        null
    ),

    GET_STEPS(
        "VKWebAppGetSteps",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC,
        null,
        null
    ),

    /**
     * The method string differs from the constant name, so the derived events follow the string.
     */
    GET_STEPS_STAT(
        "VKWebAppGetStepStats",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC,
        null,
        null
    ),

    VKPAY_CHECKOUT("VKWebAppVKPayCheckout", AccessState.FORBIDDEN, Visibility.PUBLIC),

    ACCELEROMETER_START("VKWebAppAccelerometerStart", AccessState.FORBIDDEN, Visibility.PUBLIC),
    ACCELEROMETER_STOP("VKWebAppAccelerometerStop", AccessState.FORBIDDEN, Visibility.PUBLIC),

    DEVICE_MOTION_START("VKWebAppDeviceMotionStart", AccessState.FORBIDDEN, Visibility.PUBLIC),
    DEVICE_MOTION_STOP("VKWebAppDeviceMotionStop", AccessState.FORBIDDEN, Visibility.PUBLIC),

    GYROSCOPE_START("VKWebAppGyroscopeStart", AccessState.FORBIDDEN, Visibility.PUBLIC),
    GYROSCOPE_STOP("VKWebAppGyroscopeStop", AccessState.FORBIDDEN, Visibility.PUBLIC),

    TAPTIC_IMPACT_OCCURRED(
        "VKWebAppTapticImpactOccurred",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC,
        null,
        null
    ),
    TAPTIC_NOTIFICATION_OCCURRED(
        "VKWebAppTapticNotificationOccurred",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC,
        null,
        null
    ),
    TAPTIC_SELECTION_CHANGED(
        "VKWebAppTapticSelectionChanged",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC,
        null,
        null
    ),

    TRACK_EVENT("VKWebAppTrackEvent", AccessState.ALLOWED, Visibility.PUBLIC),
    SEND_CUSTOM_EVENT("VKWebAppSendCustomEvent", AccessState.ALLOWED, Visibility.PUBLIC),
    /**
     * Derived event names copy this string exactly, including its letter case.
     */
    MARKET_ITEM_EDIT("VkWebAppMarketItemEdit", AccessState.ALLOWED, Visibility.INTERNAL),
    SWIPE_TO_CLOSE("VKWebAppSwipeToClose", AccessState.FORBIDDEN, Visibility.PUBLIC),
    VOICE_ASSISTANT_PERFORM_EVENT(
        "VKWebAppVoiceAssistantPerformEvent",
        AccessState.FORBIDDEN,
        Visibility.PUBLIC
    ),

    ADD_TO_PROFILE("VKWebAppAddToProfile", AccessState.FORBIDDEN, Visibility.PUBLIC),
    /**
     * permissionFor takes this entry's state from EventPermissionPolicy's table, not from the
     * ALLOWED given here.
     */
    ADD_TO_COMMUNITY("VKWebAppAddToCommunity", AccessState.ALLOWED, Visibility.PUBLIC),
    /**
     * The semicolon ends the constant list. Without it the member functions below could not
     * follow.
     */
    REMOVE_FROM_PROFILE("VKWebAppRemoveFromProfile", AccessState.FORBIDDEN, Visibility.PUBLIC);

    /**
     * This returns the stored success name when one was given, and otherwise appends Result to
     * methodName. For example, APP_INIT has no stored name, so it yields its method string
     * followed by Result, while FRIENDS_SEARCH returns its explicit found-event name.
     */
    fun getSuccessEvent(): String {
        return successEvent ?: "${methodName}Result"
    }

    /**
     * The elvis substitutes only for null, so the empty string stored on entries such as APP_ALERT
     * is returned unchanged. For example, APP_INIT yields its method string followed by Failed,
     * while LIBVERIFY_REQUEST returns its explicit error-event name.
     */
    fun getFailureEvent(): String {
        return failureEvent ?: "${methodName}Failed"
    }
}

/** The method catalogue, as the shortcut callbacks name it. */
typealias BridgeEventType = WebAppMethod
