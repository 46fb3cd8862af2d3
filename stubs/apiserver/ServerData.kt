// The in-memory data of the API server stand-in: users, apps, communities, identity cards, app
// storage, issued tokens and codes, and the recorded stats and pixel hits; with the JSON forms
// in which the platform's responses carry users, apps and communities.
package apiserver

import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Calendar
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps every record in plain maps, sets and lists on one ServerData, and nextId hands out ids
 * from 101 upward that users, apps, groups and other records all draw from. The lookup helpers
 * throw ApiError 113 for an unknown user and 100 for an unknown app or group, while issue stores a
 * Session under a fresh 64-character hex token from randomHex(32). The JSON builders derive the
 * photo and icon URLs from the id and the given host, so no stored picture has to exist, and they
 * read per-viewer flags such as is_member or is_friend from the sets on each record.
 */
class User(
    val id: Long, var firstName: String, var lastName: String, var sex: Int, var bdate: String?,
    var countryId: Int, var cityId: Int, var relation: Int, var screenName: String?,
    var phone: String?, var email: String?, var login: String?, var password: String?
) {
    val friends = mutableSetOf<Long>()
    val services = mutableSetOf<String>()
    /** Set when the account is blocked: the block's message. */
    var banMessage: String? = null
    var deactivated = false
    /** Identity card entries by type ("phone", "email", "address"), each with "id" and "label". */
    val card = linkedMapOf<String, MutableList<JSONObject>>("phone" to mutableListOf(), "email" to mutableListOf(), "address" to mutableListOf())
    /** Labels the user named; type -> (id -> name). */
    val labels = mutableMapOf<String, MutableMap<Int, String>>()
    /** The picture saved as the user's photo (photos.saveOwnerPhoto), served for each photo size. */
    var photo: ByteArray? = null

    fun age(now: Calendar = Calendar.getInstance()): Int? {
        val p = bdate?.split('.')?.mapNotNull { it.toIntOrNull() } ?: return null
        if (p.size < 3) return null
        val (d, m, y) = p
        var age = now.get(Calendar.YEAR) - y
        val mm = now.get(Calendar.MONTH) + 1
        if (mm < m || (mm == m && now.get(Calendar.DAY_OF_MONTH) < d)) age--
        return age
    }
}

class App(
    val id: Long, val title: String, val type: String, val webviewUrl: String, val secret: String,
    val screenName: String?, val description: String
) {
    val users = mutableSetOf<Long>()
    val menu = mutableSetOf<Long>()
    val notifications = mutableSetOf<Long>()
    val recommended = mutableSetOf<Long>()
    val scores = mutableMapOf<Long, Int>()
    val granted = mutableMapOf<Long, MutableSet<String>>()
    val globalStorage = linkedMapOf<String, String>()
    val userStorage = mutableMapOf<Long, LinkedHashMap<String, String>>()
    /** Auto-buy states (apps.setStatus) of the user's orders: order id to "checked", "unchecked", ... */
    val autoBuy = mutableMapOf<Long, MutableMap<Int, String>>()
    /** The users' orders of the app's items (apps.getSettings): user and item to order id. */
    val orders = mutableMapOf<Pair<Long, String>, Long>()
    /** The subscriptions the app sells: item to its price in votes and its period in days. */
    val offers = mutableMapOf<String, Pair<Int, Int>>()
    /** The users' subscriptions (apps.createSubscription) by id. */
    val subscriptions = mutableMapOf<Long, Subscription>()
    /** Friends each user invited to the app (apps.inviteFriends). */
    val invited = mutableMapOf<Long, MutableSet<Long>>()
    /** Start and close events of the app (apps.lifecycleEvent): user id, event, message. */
    val lifecycle = mutableListOf<Triple<Long, String, String>>()
    /** The names the users appear under in the app (apps.setName). */
    val names = mutableMapOf<Long, String>()
    /** Reports on the app's users (apps.report): reporter, reported user, reason and comment. */
    val reports = mutableListOf<Triple<Long, Long, String>>()
}

/** A user's subscription to an app's item: "waiting" (the billing pays none), or "cancelled". */
class Subscription(val id: Long, val userId: Long, val item: String, val price: Int, val days: Int) {
    var status = "waiting"
}

class Group(val id: Long, val name: String, val screenName: String?, val isClosed: Int, val type: String, val description: String) {
    val members = mutableSetOf<Long>()
    val admins = mutableSetOf<Long>()
    val apps = mutableSetOf<Long>()
    /** The apps added to the community (apps.setGroupFlag) whose members get a push about it. */
    val pushApps = mutableSetOf<Long>()
    /** Users who allowed messages from the community, with the intents and subscribe ids they allowed. */
    val allowedIntents = mutableMapOf<Long, MutableSet<String>>()
    val allowedSubscribeIds = mutableMapOf<Long, MutableSet<Int>>()
    /** Payloads mini apps sent the community (groups.sendPayload): app, user, payload. */
    val payloads = mutableListOf<Triple<Long, Long, String>>()
}

class City(val id: Int, val countryId: Int, val title: String)

class Article(val id: Long, val url: String, val ownerId: Long, val title: String, val subtitle: String)

class Session(val userId: Long, val appId: Long)

/** A sign-up or sign-in in progress, named by its sid. */
class Validation(val sid: String, var phone: String? = null, var email: String? = null, var userId: Long? = null) {
    var code: String? = null
    var confirmed = false
    /** The phone's unavailable (deactivated) account was named once; the sign-up may then take the phone. */
    var restrictionShown = false
}

class ServerData {
    private var lastId = 100L
    fun nextId() = ++lastId

    val users = linkedMapOf<Long, User>()
    val apps = linkedMapOf<Long, App>()
    val groups = linkedMapOf<Long, Group>()
    val countries = mutableMapOf<Int, String>()
    val cities = linkedMapOf<Int, City>()
    val articles = mutableListOf<Article>()
    val providers = mutableListOf<Pair<String, String>>()
    val toggles = mutableMapOf<String, Boolean>()
    /** The values of the toggles that carry one (e.g. "oauth_services": "esia,facebook"). */
    val toggleValues = mutableMapOf<String, String>()
    val mailboxes = mutableSetOf<String>()

    val tokens = mutableMapOf<String, Session>()
    val exchangeTokens = mutableMapOf<String, Long>()
    /** Community tokens issued to mini apps: (community id, app id). */
    val communityTokens = mutableMapOf<String, Pair<Long, Long>>()
    /** Silent tokens by uuid: (token, user id). */
    val silentTokens = mutableMapOf<String, Pair<String, Long>>()
    /** Sign-in codes of outside services ("<service>:<code>") and the user each signs in. */
    val serviceCodes = mutableMapOf<String, Long>()
    val validations = mutableMapOf<String, Validation>()
    val codes = mutableMapOf<String, String>()
    /** Pictures posted to the owner photo upload server, by photo key: owner, hash, bytes. */
    val uploads = mutableMapOf<String, Triple<Long, String, ByteArray>>()

    val stats = mutableListOf<Hit>()
    val pixels = mutableListOf<Hit>()

    fun user(id: Long) = users[id] ?: throw ApiError(113, "Invalid user id")
    fun app(id: Long) = apps[id] ?: throw ApiError(100, "One of the parameters specified was missing or invalid: app_id is invalid")
    fun group(id: Long) = groups[id] ?: throw ApiError(100, "One of the parameters specified was missing or invalid: group_id is invalid")

    fun issue(userId: Long, appId: Long): String = randomHex(32).also { tokens[it] = Session(userId, appId) }

    /** A user found by login, email or phone. */
    fun findByLogin(login: String): User? {
        val d = digits(login)
        return users.values.firstOrNull {
            it.login == login || (it.email != null && it.email.equals(login, true)) || (d.length >= 7 && it.phone == d)
        }
    }

    fun userJson(u: User, host: String, viewer: Long? = null): JSONObject = JSONObject()
        .put("id", u.id).put("first_name", u.firstName).put("last_name", u.lastName).put("sex", u.sex)
        .put("screen_name", u.screenName ?: "id${u.id}")
        .put("is_closed", false).put("can_access_closed", true)
        .apply {
            for (s in intArrayOf(50, 100, 200)) put("photo_$s", "https://$host/images/u${u.id}_$s.jpg")
            if (u.bdate != null) put("bdate", u.bdate)
            cities[u.cityId]?.let { put("city", JSONObject().put("id", it.id).put("title", it.title)) }
            countries[u.countryId]?.let { put("country", JSONObject().put("id", u.countryId).put("title", it)) }
            if (u.relation != 0) put("relation", u.relation)
            if (viewer != null && viewer != u.id) put("is_friend", if (viewer in u.friends) 1 else 0)
        }

    fun groupJson(g: Group, host: String, viewer: Long?): JSONObject = JSONObject()
        .put("id", g.id).put("name", g.name).put("screen_name", g.screenName ?: "club${g.id}")
        .put("is_closed", g.isClosed).put("type", g.type).put("description", g.description)
        .put("members_count", g.members.size)
        .put("is_member", if (viewer != null && viewer in g.members) 1 else 0)
        .put("is_admin", if (viewer != null && viewer in g.admins) 1 else 0)
        .apply { for (s in intArrayOf(50, 100, 200)) put("photo_$s", "https://$host/images/g${g.id}_$s.jpg") }

    fun appJson(a: App, viewer: Long?, domain: String): JSONObject = JSONObject()
        .put("id", a.id).put("title", a.title).put("type", a.type).put("description", a.description)
        .put("webview_url", a.webviewUrl).put("share_url", "https://$domain/app${a.id}")
        .put("members_count", a.users.size)
        .put("screen_name", a.screenName ?: "app${a.id}")
        .put("leaderboard_type", if (a.scores.isEmpty()) 0 else 2)
        .put("is_installed", viewer != null && viewer in a.users)
        .put("is_favorite", viewer != null && viewer in a.menu)
        .put("are_notifications_enabled", viewer != null && viewer in a.notifications)
        .put("is_recommended", viewer != null && viewer in a.recommended)
        .put("friends", JSONArray(viewer?.let { v -> users[v]?.friends?.filter { it in a.users } }.orEmpty()))
        .apply { for (s in intArrayOf(75, 139, 150, 278, 560, 1120)) put("icon_$s", "https://$domain/images/a${a.id}_$s.jpg") }
}

private val random = SecureRandom()

fun randomHex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

fun randomCode(): String = (100000 + random.nextInt(900000)).toString()

fun digits(s: String): String = s.filter { it.isDigit() }

fun maskPhone(phone: String?): String =
    phone?.let { "+" + it.take(1) + " *** *** ** " + it.takeLast(2) } ?: ""

fun hmacSha256(key: String, text: String): ByteArray =
    Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }.doFinal(text.toByteArray())

fun JSONArray.toList(): List<Any> = (0 until length()).map { get(it) }
