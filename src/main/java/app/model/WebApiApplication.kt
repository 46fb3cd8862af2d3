/*
 * Models one catalog web app or game. An instance is built either from a server JSON object
 * through CREATOR.parse or from an Android Parcel, and is written back out with writeToParcel.
 * parse reads each JSON key, fills in defaults, and derives the friend count, loader color, short
 * description and icon sizes. It then passes everything to the long constructor in a fixed
 * positional order. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order with matching encodings, because a Parcel carries no field names. Install, favorite
 * and similar state stay mutable so callers can update it after loading.
 */
package app.model

import ads.AdType
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import app.ext.optBooleanOrNull
import app.ext.toIntList
import app.ext.toStringList
import app.ui.util.ParcelHelper
import org.json.JSONObject

/**
 * Equality looks only at id, installed, isFavorite, title and icon, so instances that differ in
 * any other field still compare equal.
 */
class WebApiApplication : Parcelable {

    val id: Long
    var title: String
    var icon: PaymentMethods
    var banner: String? = null
    var description: String? = null
    var shortDescription: String? = null
    /**
     * Comes from members_count in JSON, while friends holds only the size of the JSON friends
     * array.
     */
    var members: Int
    var friends: Int
    var packageName: String? = null
    var genre: String? = null
    var genreId: Int
    var badge: String? = null
    var notificationBadgeType: String? = null
    var isNew: Boolean
    var authorOwnerId: Long
    var installed: Boolean
    var isNotificationsEnabled: Boolean
    var hasInstallScreen: Boolean
    var isFavorite: Boolean
    var screenOrientation: Int
    var trackCode: String? = null
    var type: String? = null
    var controlsType: Int
    var communityId: Long = 0
    var hideTabbar: Boolean
    var isInternalVkUi: Boolean
    var shareUrl: String? = null
    var webViewUrl: String? = null
    var loaderIcon: String? = null
    /**
     * Parsed from a color string in JSON and null when that key is absent.
     */
    var backgroundLoaderColor: Int?
    var catalogBanner: CatalogBanner?
    var needPolicyConfirmation: Boolean

    val leaderboardType: Int
    val needShowBottomMenuTooltipOnClose: Boolean
    val preloadAd: List<AdType>?
    val friendsUseApp: FriendsUseApp?
    val canCache: Boolean
    val hasVkConnect: Boolean
    val rewardedSlotIds: List<Int>?
    val interstitialSlotIds: List<Int>?
    val splashScreen: SplashScreen?
    val isVkPayDisabled: Boolean
    val isDebug: Boolean
    val profileButtonAvailable: Boolean
    var isButtonAddedToProfile: Boolean
    /**
     * Nullable on purpose: null, true and false are three distinct states, and they are kept apart
     * through both JSON and Parcel.
     */
    var isBadgesAllowed: Boolean?
    var isRecommended: Boolean

    /**
     * Keeps only the low 32 bits of the Long id, so an id of 2_147_483_648 becomes -2_147_483_648.
     */
    val idInt: Int
        get() = id.toInt()
    val idLong: Long
        get() = id

    /**
     * True only when type equals this exact string; a null type yields false here and in
     * isMiniApp.
     */
    val isHtml5Game: Boolean
        get() = "html5_game" == type

    val isMiniApp: Boolean
        get() = "mini_app" == type

    /**
     * Rebuilds an instance by reading fields in exactly the order writeToParcel writes them.
     * Adding, removing or reordering a field on one side without the other shifts every later read
     * and corrupts the object.
     */
    constructor(parcel: Parcel) {
        id = parcel.readLong()
        // title and icon are non-null in this class, so the !! asserts what writeToParcel stored;
        // a null read throws NullPointerException.
        title = parcel.readString()!!
        val icon = parcel.readParcelable<PaymentMethods>(PaymentMethods::class.java.classLoader)!!
        this.icon = icon
        banner = parcel.readString()
        description = parcel.readString()
        shortDescription = parcel.readString()
        members = parcel.readInt()
        friends = parcel.readInt()
        packageName = parcel.readString()
        genre = parcel.readString()
        genreId = parcel.readInt()
        badge = parcel.readString()
        notificationBadgeType = parcel.readString()
        isNew = ParcelHelper.readBoolean(parcel)
        authorOwnerId = parcel.readLong()
        installed = ParcelHelper.readBoolean(parcel)
        isNotificationsEnabled = ParcelHelper.readBoolean(parcel)
        hasInstallScreen = ParcelHelper.readBoolean(parcel)
        isFavorite = ParcelHelper.readBoolean(parcel)
        screenOrientation = parcel.readInt()
        trackCode = parcel.readString()
        type = parcel.readString()
        controlsType = parcel.readInt()
        communityId = parcel.readLong()
        hideTabbar = ParcelHelper.readBoolean(parcel)
        isInternalVkUi = ParcelHelper.readBoolean(parcel)
        shareUrl = parcel.readString()
        webViewUrl = parcel.readString()
        loaderIcon = parcel.readString()
        // -1 is the value writeToParcel writes for a null color, so it is mapped back to null
        // here.
        backgroundLoaderColor = parcel.readInt().takeIf { it != -1 }
        catalogBanner = parcel.readParcelable(CatalogBanner::class.java.classLoader)
        needPolicyConfirmation = ParcelHelper.readBoolean(parcel)

        leaderboardType = parcel.readInt()
        needShowBottomMenuTooltipOnClose = ParcelHelper.readBoolean(parcel)
        // These Parcel helpers return null when the writer stored a null list or array, so the
        // nullable fields come back null rather than empty.
        preloadAd = parcel.createTypedArrayList(AdType.CREATOR)
        friendsUseApp = parcel.readParcelable(FriendsUseApp::class.java.classLoader)
        canCache = ParcelHelper.readBoolean(parcel)
        hasVkConnect = ParcelHelper.readBoolean(parcel)
        rewardedSlotIds = parcel.createIntArray()?.toList()
        interstitialSlotIds = parcel.createIntArray()?.toList()
        splashScreen = parcel.readParcelable(SplashScreen::class.java.classLoader)
        isVkPayDisabled = ParcelHelper.readBoolean(parcel)
        isDebug = ParcelHelper.readBoolean(parcel)
        profileButtonAvailable = ParcelHelper.readBoolean(parcel)
        isButtonAddedToProfile = ParcelHelper.readBoolean(parcel)
        // readValue pairs with writeValue, which records a type tag so a null Boolean survives; a
        // plain boolean write would lose the null state.
        isBadgesAllowed = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isRecommended = ParcelHelper.readBoolean(parcel)
    }

    /**
     * Stores every argument as given, with no validation. parse passes its values positionally, so
     * this parameter order must match the order of values there. The parameter preloadAds fills
     * the field preloadAd.
     */
    constructor(
        id: Long,
        title: String,
        icon: PaymentMethods,
        banner: String?,
        description: String?,
        shortDescription: String?,
        members: Int,
        friends: Int,
        packageName: String?,
        genre: String?,
        genreId: Int,
        badge: String?,
        notificationBadgeType: String?,
        isNew: Boolean,
        authorOwnerId: Long,
        installed: Boolean,
        isNotificationsEnabled: Boolean,
        hasInstallScreen: Boolean,
        isFavorite: Boolean,
        screenOrientation: Int,
        trackCode: String?,
        type: String?,
        controlsType: Int,
        communityId: Long,
        hideTabbar: Boolean,
        isInternalVkUi: Boolean,
        shareUrl: String?,
        webViewUrl: String?,
        loaderIcon: String?,
        backgroundLoaderColor: Int?,
        catalogBanner: CatalogBanner?,
        needPolicyConfirmation: Boolean,
        leaderboardType: Int,
        needShowBottomMenuTooltipOnClose: Boolean,
        preloadAds: List<AdType>?,
        friendsUseApp: FriendsUseApp?,
        canCache: Boolean,
        hasVkConnect: Boolean,
        rewardedSlotIds: List<Int>?,
        interstitialSlotIds: List<Int>?,
        splashScreen: SplashScreen?,
        isVkPayDisabled: Boolean,
        isDebug: Boolean,
        profileButtonAvailable: Boolean,
        isButtonAddedToProfile: Boolean,
        isBadgesAllowed: Boolean?,
        isRecommended: Boolean,
    ) : super() {
        this.id = id
        this.title = title
        this.icon = icon
        this.banner = banner
        this.description = description
        this.shortDescription = shortDescription
        this.members = members
        this.friends = friends
        this.packageName = packageName
        this.genre = genre
        this.genreId = genreId
        this.badge = badge
        this.notificationBadgeType = notificationBadgeType
        this.isNew = isNew
        this.authorOwnerId = authorOwnerId
        this.installed = installed
        this.isNotificationsEnabled = isNotificationsEnabled
        this.hasInstallScreen = hasInstallScreen
        this.isFavorite = isFavorite
        this.screenOrientation = screenOrientation
        this.trackCode = trackCode
        this.type = type
        this.controlsType = controlsType
        this.communityId = communityId
        this.hideTabbar = hideTabbar
        this.isInternalVkUi = isInternalVkUi
        this.shareUrl = shareUrl
        this.webViewUrl = webViewUrl
        this.loaderIcon = loaderIcon
        this.backgroundLoaderColor = backgroundLoaderColor
        this.catalogBanner = catalogBanner
        this.needPolicyConfirmation = needPolicyConfirmation

        this.leaderboardType = leaderboardType
        this.needShowBottomMenuTooltipOnClose = needShowBottomMenuTooltipOnClose
        this.preloadAd = preloadAds
        this.friendsUseApp = friendsUseApp
        this.canCache = canCache
        this.hasVkConnect = hasVkConnect
        this.rewardedSlotIds = rewardedSlotIds
        this.interstitialSlotIds = interstitialSlotIds
        this.splashScreen = splashScreen
        this.isVkPayDisabled = isVkPayDisabled
        this.isDebug = isDebug
        this.profileButtonAvailable = profileButtonAvailable
        this.isButtonAddedToProfile = isButtonAddedToProfile
        this.isBadgesAllowed = isBadgesAllowed
        this.isRecommended = isRecommended
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Leaves the choice of image to icon.getImage and passes size through unchanged.
     */
    fun getIconUrl(size: Int): String {
        return icon.getImage(size).url
    }

    /**
     * Any object that is not a WebApiApplication, including null, is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is WebApiApplication) {
            return id == other.id &&
                    installed == other.installed &&
                    isFavorite == other.isFavorite &&
                    title == other.title &&
                    icon == other.icon
        }
        return false
    }

    /**
     * Uses only the id, which keeps it consistent with equals, since equal objects always share an
     * id; ids that differ only above bit 31 share a hash.
     */
    override fun hashCode(): Int {
        return id.toInt()
    }

    override fun toString(): String {
        return "WebApiApplication(" +
                "id=$id, " +
                "title=$title, " +
                "icon=$icon, " +
                "banner=$banner, " +
                "description=$description, " +
                "shortDescription=$shortDescription, " +
                "members=$members, " +
                "friends=$friends, " +
                "packageName=$packageName, " +
                "genre=$genre, " +
                "genreId=$genreId, " +
                "badge=$badge, " +
                "notificationBadgeType=$notificationBadgeType, " +
                "isNew=$isNew, " +
                "authorOwnerId=$authorOwnerId, " +
                "installed=$installed, " +
                "isNotificationsEnabled=$isNotificationsEnabled, " +
                "hasInstallScreen=$hasInstallScreen, " +
                "isFavorite=$isFavorite, " +
                "screenOrientation=$screenOrientation, " +
                "trackCode=$trackCode, " +
                "type=$type, " +
                "controlsType=$controlsType, " +
                "communityId=$communityId, " +
                "hideTabbar=$hideTabbar, " +
                "isInternalVkUi=$isInternalVkUi, " +
                "shareUrl=$shareUrl, " +
                "webViewUrl=$webViewUrl, " +
                "loaderIcon=$loaderIcon, " +
                "backgroundLoaderColor=$backgroundLoaderColor, " +
                "catalogBanner=$catalogBanner, " +
                "needPolicyConfirmation=$needPolicyConfirmation, " +

                "leaderboardType=$leaderboardType, " +
                "needShowBottomMenuTooltipOnClose=$needShowBottomMenuTooltipOnClose, " +
                "preloadAd=$preloadAd, " +
                "friendsUseApp=$friendsUseApp, " +
                "canCache=$canCache, " +
                "hasVkConnect=$hasVkConnect, " +
                "rewardedSlotIds=$rewardedSlotIds, " +
                "interstitialSlotIds=$interstitialSlotIds, " +
                "splashScreen=$splashScreen, " +
                "isVkPayDisabled=$isVkPayDisabled, " +
                "isDebug=$isDebug, " +
                "profileButtonAvailable=$profileButtonAvailable, " +
                "isButtonAddedToProfile=$isButtonAddedToProfile, " +
                "isBadgesAllowed=$isBadgesAllowed, " +
                "isRecommended=$isRecommended)"
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them. Booleans written with
     * ParcelHelper must be read back with ParcelHelper.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeParcelable(icon, flags)
        parcel.writeString(banner)
        parcel.writeString(description)
        parcel.writeString(shortDescription)
        parcel.writeInt(members)
        parcel.writeInt(friends)
        parcel.writeString(packageName)
        parcel.writeString(genre)
        parcel.writeInt(genreId)
        parcel.writeString(badge)
        parcel.writeString(notificationBadgeType)
        ParcelHelper.writeBoolean(parcel, isNew)
        parcel.writeLong(authorOwnerId)
        ParcelHelper.writeBoolean(parcel, installed)
        ParcelHelper.writeBoolean(parcel, isNotificationsEnabled)
        ParcelHelper.writeBoolean(parcel, hasInstallScreen)
        ParcelHelper.writeBoolean(parcel, isFavorite)
        parcel.writeInt(screenOrientation)
        parcel.writeString(trackCode)
        parcel.writeString(type)
        parcel.writeInt(controlsType)
        parcel.writeLong(communityId)
        ParcelHelper.writeBoolean(parcel, hideTabbar)
        ParcelHelper.writeBoolean(parcel, isInternalVkUi)
        parcel.writeString(shareUrl)
        parcel.writeString(webViewUrl)
        parcel.writeString(loaderIcon)
        // A null color is written as -1, which the Parcel constructor turns back into null.
        parcel.writeInt(backgroundLoaderColor ?: -1)
        parcel.writeParcelable(catalogBanner, flags)
        ParcelHelper.writeBoolean(parcel, needPolicyConfirmation)
        parcel.writeInt(leaderboardType)
        ParcelHelper.writeBoolean(parcel, needShowBottomMenuTooltipOnClose)
        parcel.writeTypedList(preloadAd)
        parcel.writeParcelable(friendsUseApp, flags)
        ParcelHelper.writeBoolean(parcel, canCache)
        ParcelHelper.writeBoolean(parcel, hasVkConnect)
        // The boxed List<Int> is turned into a primitive IntArray for writeIntArray; a null list
        // writes a null array that createIntArray reads back as null.
        parcel.writeIntArray(rewardedSlotIds?.toTypedArray()?.toIntArray())
        parcel.writeIntArray(interstitialSlotIds?.toTypedArray()?.toIntArray())
        parcel.writeParcelable(splashScreen, flags)
        ParcelHelper.writeBoolean(parcel, isVkPayDisabled)
        ParcelHelper.writeBoolean(parcel, isDebug)
        ParcelHelper.writeBoolean(parcel, profileButtonAvailable)
        ParcelHelper.writeBoolean(parcel, isButtonAddedToProfile)
        // writeValue keeps the null case of this three-state flag, matching readValue on the read
        // side.
        parcel.writeValue(isBadgesAllowed)
        ParcelHelper.writeBoolean(parcel, isRecommended)
    }

    /**
     * The companion serves as the Parcelable CREATOR that Android looks up, and it also holds the
     * JSON entry point parse.
     */
    companion object CREATOR : Parcelable.Creator<WebApiApplication> {
        /**
         * Square icon edge lengths used by parse; each value n is read from the JSON key icon_n.
         */
        private val iconSizes = intArrayOf(75, 139, 150, 278, 560, 1120)

        override fun createFromParcel(parcel: Parcel): WebApiApplication {
            return WebApiApplication(parcel)
        }

        override fun newArray(size: Int): Array<WebApiApplication?> {
            return arrayOfNulls(size)
        }

        /**
         * Only id and title are required: getLong and getString throw JSONException when those
         * keys are missing, while every other key falls back to an opt default.
         */
        fun parse(o: JSONObject): WebApiApplication {
            // Create images list
            val images = ArrayList<ImageSize>(iconSizes.size)
            // Each size yields an ImageSize with equal width and height; for example, 150 reads
            // icon_150 and gives a 150 by 150 entry.
            for (iconSize in iconSizes) {
                images.add(
                    ImageSize(o.optString("icon_$iconSize"), iconSize, iconSize)
                )
            }
            val icons = PaymentMethods(ImageGallery(images))
            // Only the length of the friends array is kept. A present key whose value is not an
            // array makes getJSONArray throw.
            val friendsCount = if (o.has("friends")) {
                o.getJSONArray("friends").length()
            } else {
                0
            }
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
            // fails the whole parse.
            val color = if (o.has("background_loader_color")) {
                val bkColor = o.getString("background_loader_color")
                Color.parseColor(bkColor)
            } else {
                null
            }
            // Both slot lists stay null when ads_slots or the inner array is missing.
            val adsSlots = o.optJSONObject("ads_slots")
            val rewardedSlotIds = adsSlots?.optJSONArray("rewarded_slot_ids")?.toIntList()
            val interstitialSlotIds = adsSlots?.optJSONArray("interstitial_slot_ids")?.toIntList()
            // Arguments must follow the constructor's parameter order. communityId is always
            // passed as 0, and is_new and hide_tabbar count as true only when they equal 1.
            return WebApiApplication(
                o.getLong("id"),
                o.getString("title"),
                icons,
                o.optString("banner_560"),
                o.optString("description"),
                /* shortDescription */ o.optString("short_description", null)
                    ?: o.optString("description")?.let {
                        // Used only when short_description is absent: cuts description just after
                        // its first '.', '!', '?' or ';'. For example, "Fast racing. Join now"
                        // becomes "Fast racing.", and text with no separator is kept whole.
                        val separators = charArrayOf('.', '!', '?', ';')
                        var shortDescriptionBuilder = it
                        var j = 0
                        for (k in 0..it.lastIndex) {
                            val ch = it[k]
                            if (separators.contains(ch)) {
                                j++
                            }
                            // j reaches 1 at the first separator, so the loop breaks there and
                            // later separators are never counted.
                            if (j >= 1) {
                                shortDescriptionBuilder = shortDescriptionBuilder.substring(
                                    startIndex = 0,
                                    endIndex = k + 1
                                )
                                break
                            }
                        }
                        shortDescriptionBuilder
                    },
                o.optInt("members_count"),
                friendsCount,
                o.optString("platform_id"),
                o.optString("genre"),
                o.optInt("genre_id", 0),
                o.optString("badge"),
                o.optString("notification_badge_type"),
                o.optInt("is_new") == 1,
                o.optLong("author_owner_id", 0),
                o.optBoolean("is_installed"),
                o.optBoolean("are_notifications_enabled"),
                o.optBoolean("is_install_screen"),
                o.optBoolean("is_favorite", false),
                o.optInt("screen_orientation"),
                o.optString("track_code"),
                o.optString("type"),
                o.optInt("mobile_controls_type"),
                0,
                o.optInt("hide_tabbar", 0) == 1,
                o.optBoolean("is_vkui_internal", false),
                o.optString("share_url"),
                o.optString("webview_url"),
                o.optString("loader_icon"),
                color,
                CatalogBanner.parse(o.optJSONObject("catalog_banner")),
                o.optBoolean("need_policy_confirmation"),
                o.optInt("leaderboard_type"),
                o.optBoolean("need_show_bottom_menu_tooltip_on_close"),
                o.optJSONArray("preload_ad_types")?.toStringList()?.map {
                    // Each string in preload_ad_types is mapped through AdType.fromString; the
                    // list is null when the key is absent.
                    AdType.fromString(it)
                },
                o.optJSONObject("friends_use_app")?.let {
                    // FriendsUseApp and SplashScreen are parsed only when their key holds a JSON
                    // object; otherwise the field is null.
                    FriendsUseApp.parse(it)
                },
                o.optBoolean("can_cache", false),
                o.optBoolean("has_vk_connect", false),
                rewardedSlotIds,
                interstitialSlotIds,
                o.optJSONObject("splash_screen")?.let {
                    SplashScreen.parse(it)
                },
                o.optBoolean("is_vk_pay_disabled", false),
                o.optBoolean("is_debug", false),
                o.optBoolean("profile_button_available", false),
                o.optBoolean("is_button_added_to_profile", false),
                o.optBooleanOrNull("is_badge_allowed"),
                o.optBoolean("is_recommended", false)
            )
        }
    }
}
