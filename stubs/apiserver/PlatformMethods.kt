// The API server stand-in's platform methods (everything under /method/ but auth.*): storage,
// identity card, users, communities and their messages, mini apps, account, utils, email,
// settings, stats, ads pixels, articles and cities, each working on the server's own data.
package apiserver

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Base64

/**
 * Registers the platform handlers in the methods map, and each one reads and changes the server's
 * shared data directly. App flags, storage, identity cards, community permissions and
 * subscriptions all live in those objects. launchParams and launchQuery build a mini app's signed
 * start query for apps.getAppLaunchParams and apps.getEmbeddedUrl.
 */
class PlatformMethods(private val server: ApiServer) {
    private val data get() = server.data
    val methods = HashMap<String, (Call) -> Any>()
    private fun m(name: String, f: (Call) -> Any) { methods[name] = f }

    private fun invalid(what: String): Nothing =
        throw ApiError(100, "One of the parameters specified was missing or invalid: $what")

    // ---- storage -------------------------------------------------------------------------------

    /** What apps.getSecretHash signs: the app, the user, [payload] and the time, with the app's secret. */
    private fun secretSign(app: App, u: User, payload: String, ts: Long): String =
        hmacSha256(app.secret, "${app.id}_${u.id}_${payload}_$ts").joinToString("") { "%02x".format(it) }

    private fun storage(c: Call): MutableMap<String, String> {
        val app = data.app(c.long("app_id"))
        val user = c.user
        return if (c.bool("global")) app.globalStorage else app.userStorage.getOrPut(user.id) { linkedMapOf() }
    }

    private fun checkKey(key: String) = key.also {
        if (!Regex("[a-zA-Z_\\-0-9]{1,100}").matches(it)) invalid("key is invalid")
    }

    // ---- identity ------------------------------------------------------------------------------

    private val defaultLabels = mapOf(
        "phone" to mapOf(1 to "Mobile", 2 to "Home", 3 to "Work"),
        "email" to mapOf(4 to "Personal", 5 to "Work"),
        "address" to mapOf(6 to "Home", 7 to "Work", 8 to "Other")
    )
    private val cardKeys = mapOf("phone" to "phones", "email" to "emails", "address" to "addresses")

    private fun labels(u: User, type: String): Map<Int, String> =
        (defaultLabels[type] ?: invalid("type is invalid")) + u.labels[type].orEmpty()

    /** The label a request names: label_id of a known label, or label_name (an existing or a new one). */
    private fun label(c: Call, u: User, type: String): JSONObject {
        val known = labels(u, type)
        val id = if (c.has("label_id")) {
            c.int("label_id").takeIf { it in known } ?: invalid("label_id is invalid")
        } else {
            val name = c.need("label_name").trim()
            known.entries.firstOrNull { it.value.equals(name, true) }?.key
                ?: data.nextId().toInt().also { u.labels.getOrPut(type) { mutableMapOf() }[it] = name }
        }
        return JSONObject().put("id", id).put("name", labels(u, type)[id])
    }

    private fun entry(u: User, type: String, id: Int): JSONObject? = u.card.getValue(type).firstOrNull { it.getInt("id") == id }

    private fun add(u: User, type: String, item: JSONObject): JSONObject {
        if (u.card.getValue(type).size >= MAX_PER_TYPE) throw ApiError(100, "Too many ${type}s in the identity card")
        return item.put("id", data.nextId().toInt()).also { u.card.getValue(type) += it }
    }

    private fun edit(c: Call, type: String, fill: (JSONObject) -> Unit): JSONObject {
        val item = entry(c.user, type, c.int("id")) ?: invalid("id is invalid")
        fill(item)
        return item
    }

    private fun delete(c: Call, type: String): Int =
        if (c.user.card.getValue(type).removeIf { it.getInt("id") == c.int("id") }) 1 else 0

    private fun phoneOf(c: Call): String =
        digits(c.need("phone_number")).takeIf { it.length in 7..15 } ?: invalid("phone_number is invalid")

    private fun emailOf(c: Call): String =
        c.need("email").trim().takeIf { Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) } ?: invalid("email is invalid")

    private fun fillAddress(c: Call, u: User, item: JSONObject) {
        val spec = c.need("specified_address").trim()
        val country = c.int("country_id")
        val city = data.cities[c.int("city_id")]?.takeIf { it.countryId == country } ?: invalid("city_id is invalid")
        val postal = c.str("postal_code").orEmpty().trim()
        if (postal.any { !it.isLetterOrDigit() && it != ' ' && it != '-' }) invalid("postal_code is invalid")
        val full = listOf(postal, data.countries[country].orEmpty(), city.title, spec).filter { it.isNotEmpty() }.joinToString(", ")
        item.put("label", label(c, u, "address")).put("specified_address", spec).put("country_id", country)
            .put("city_id", city.id).put("postal_code", postal).put("full_address", full)
    }

    // ---- users ---------------------------------------------------------------------------------

    private fun searchUsers(c: Call): JSONObject {
        val viewer = c.user
        val words = c.str("q").orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val sex = c.int("sex")
        val ageFrom = c.int("age_from")
        val ageTo = c.int("age_to")
        val found = data.users.values.filter { u ->
            val names = listOfNotNull(u.firstName, u.lastName, u.screenName).map { it.lowercase() }
            words.all { w -> names.any { it.startsWith(w) } } &&
                (!c.has("country_id") || u.countryId == c.int("country_id")) &&
                (!c.has("city_id") || u.cityId == c.int("city_id")) &&
                (sex == 0 || u.sex == sex) &&
                (!c.has("status") || u.relation == c.int("status")) &&
                (ageFrom == 0 && ageTo == 0 || u.age()?.let { (ageFrom == 0 || it >= ageFrom) && (ageTo == 0 || it <= ageTo) } == true)
        }
        val count = c.int("count", c.int("limit", 20)).coerceIn(0, 1000)
        return JSONObject().put("count", found.size)
            .put("items", JSONArray(found.drop(c.int("offset")).take(count).map { data.userJson(it, c.host, viewer.id) }))
    }

    // ---- communities ---------------------------------------------------------------------------

    private fun groupOf(c: Call, key: String = "group_id"): Group {
        val v = c.need(key)
        return Call.numberIn(v)?.let { data.group(Math.abs(it)) }
            ?: data.groups.values.firstOrNull { it.screenName == v } ?: invalid("$key is invalid")
    }

    // ---- apps ----------------------------------------------------------------------------------

    private fun subscriptionOf(c: Call, app: App): Subscription =
        app.subscriptions[c.long("subscription_id")]?.takeIf { it.userId == c.user.id } ?: invalid("subscription_id is invalid")

    private fun Subscription.json() = JSONObject().put("subscription_id", id).put("id", id).put("status", status)

    private fun appOf(c: Call, vararg keys: String): App = data.app(keys.firstNotNullOfOrNull { k -> c.str(k)?.let { Call.numberIn(it) } } ?: invalid("app_id is undefined"))

    /** The launch parameters of [app] for the user, signed with the app's secret key. */
    private fun launchParams(c: Call, app: App, ref: String?, groupId: Long?): JSONObject {
        val u = c.user
        // vk_language is always en and vk_platform is always mobile_android here, whatever client
        // makes the call; the real platform fills them from the user's language and from the
        // client the app runs in.
        val p = sortedMapOf(
            "vk_access_token_settings" to app.granted[u.id].orEmpty().sorted().joinToString(","),
            "vk_app_id" to app.id.toString(),
            "vk_are_notifications_enabled" to (if (u.id in app.notifications) "1" else "0"),
            "vk_is_app_user" to (if (u.id in app.users) "1" else "0"),
            "vk_is_favorite" to (if (u.id in app.menu) "1" else "0"),
            "vk_language" to "en",
            "vk_platform" to "mobile_android",
            "vk_ref" to (ref ?: "other"),
            "vk_ts" to (System.currentTimeMillis() / 1000).toString(),
            "vk_user_id" to u.id.toString()
        )
        if (groupId != null && groupId != 0L) {
            val g = data.group(groupId)
            p["vk_group_id"] = g.id.toString()
            p["vk_viewer_group_role"] = when (u.id) { in g.admins -> "admin"; in g.members -> "member"; else -> "none" }
        }
        val query = p.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val sign = Base64.getUrlEncoder().withoutPadding().encodeToString(hmacSha256(app.secret, query))
        return JSONObject(p as Map<*, *>).put("sign", sign)
    }

    private fun launchQuery(params: JSONObject): String =
        params.keys().asSequence().sortedBy { it == "sign" }.joinToString("&") { "$it=${URLEncoder.encode(params.getString(it), "UTF-8")}" }

    private fun setFlag(c: Call, set: (App) -> MutableSet<Long>, on: Boolean, vararg keys: String): Int {
        val app = appOf(c, *keys)
        if (on) set(app) += c.user.id else set(app) -= c.user.id
        return 1
    }

    /** A picture posted to the owner photo upload server: kept under a new key until photos.saveOwnerPhoto takes it. */
    fun upload(c: Call): JSONObject {
        val key = randomHex(8)
        val hash = randomHex(16)
        data.uploads[key] = Triple(data.user(c.long("owner_id")).id, hash, c.need("photo").toByteArray(Charsets.ISO_8859_1))
        return JSONObject().put("server", server.port).put("photo", key).put("hash", hash)
    }

    private fun record(c: Call, name: String): Int {
        data.stats += Hit(name, c.plain() - "access_token", c.session?.userId)
        return 1
    }

    init {
        m("storage.get") { c ->
            val map = storage(c)
            JSONArray(c.list("keys").map { JSONObject().put("key", checkKey(it)).put("value", map[it] ?: "") })
        }
        m("storage.getKeys") { c ->
            JSONArray(storage(c).keys.drop(c.int("offset")).take(c.int("count", 100).coerceIn(0, 1000)))
        }
        m("storage.set") { c ->
            val key = checkKey(c.need("key"))
            val value = c.str("value").orEmpty()
            if (value.toByteArray().size > 4096) invalid("value is too long")
            val map = storage(c)
            if (value.isEmpty()) map.remove(key) else map[key] = value
            1
        }

        m("identity.getCard") { c ->
            val u = c.user
            JSONObject().apply {
                u.card.forEach { (type, items) -> put(cardKeys.getValue(type), JSONArray(items)) }
                put("limits", JSONArray(cardKeys.keys.map { JSONObject().put("type", it).put("max_count", MAX_PER_TYPE) }))
            }
        }
        m("identity.getLabels") { c ->
            JSONArray(labels(c.user, c.need("type")).map { JSONObject().put("id", it.key).put("name", it.value) })
        }
        m("identity.addPhone") { c ->
            val u = c.user
            val item = add(u, "phone", JSONObject().put("label", label(c, u, "phone")).put("number", phoneOf(c)))
            JSONObject().put("id", item.getInt("id")).put("phone", item.getString("number"))
        }
        m("identity.editPhone") { c ->
            val item = edit(c, "phone") { it.put("label", label(c, c.user, "phone")).put("number", phoneOf(c)) }
            JSONObject().put("id", item.getInt("id")).put("phone", item.getString("number"))
        }
        m("identity.deletePhone") { c -> delete(c, "phone") }
        m("identity.addEmail") { c ->
            val u = c.user
            JSONObject().put("id", add(u, "email", JSONObject().put("label", label(c, u, "email")).put("email", emailOf(c))).getInt("id"))
        }
        m("identity.editEmail") { c ->
            edit(c, "email") { it.put("label", label(c, c.user, "email")).put("email", emailOf(c)) }
            1
        }
        m("identity.deleteEmail") { c -> delete(c, "email") }
        m("identity.addAddress") { c ->
            val u = c.user
            val item = JSONObject().also { fillAddress(c, u, it) }
            add(u, "address", item)
            JSONObject().put("id", item.getInt("id")).put("full_address", item.getString("full_address"))
        }
        m("identity.editAddress") { c ->
            val item = edit(c, "address") { fillAddress(c, c.user, it) }
            JSONObject().put("id", item.getInt("id")).put("full_address", item.getString("full_address"))
        }
        m("identity.deleteAddress") { c -> delete(c, "address") }

        m("users.get") { c ->
            val viewer = c.session?.userId
            val ids = c.list("user_ids")
            val users = if (ids.isEmpty()) listOf(c.user)
            else ids.mapNotNull { id -> Call.numberIn(id)?.let { data.users[it] } ?: data.users.values.firstOrNull { it.screenName == id } }
            JSONArray(users.map { data.userJson(it, c.host, viewer) })
        }
        m("users.search") { c -> searchUsers(c) }

        m("groups.getById") { c ->
            val ids = c.list("group_ids").ifEmpty { listOf(c.need("group_id")) }
            val groups = ids.map { id -> Call.numberIn(id)?.let { data.group(Math.abs(it)) }
                ?: data.groups.values.firstOrNull { it.screenName == id } ?: invalid("group_id is invalid") }
            JSONObject().put("groups", JSONArray(groups.map { data.groupJson(it, c.host, c.session?.userId) }))
                .put("profiles", JSONArray())
        }
        m("groups.isMember") { c ->
            val g = groupOf(c)
            if ((if (c.has("user_id")) c.long("user_id") else c.user.id) in g.members) 1 else 0
        }
        m("groups.join") { c ->
            val g = groupOf(c)
            val u = c.user
            if (g.isClosed == 2 && u.id !in g.members) throw ApiError(15, "Access denied: this community is private")
            g.members += u.id
            1
        }
        m("groups.leave") { c ->
            val g = groupOf(c)
            g.members -= c.user.id
            g.admins -= c.user.id
            1
        }
        m("messages.isMessagesFromGroupAllowed") { c ->
            val g = groupOf(c)
            val userId = if (c.has("user_id")) c.long("user_id") else c.user.id
            val intents = g.allowedIntents[userId]
            val subscribeIds = g.allowedSubscribeIds[userId].orEmpty()
            JSONObject().put("is_allowed", if (intents != null) 1 else 0)
                .put("intents", JSONArray(c.list("intents").filter { intents == null || it !in intents }))
                .put("subscribe_ids", JSONArray(c.list("subscribe_ids").mapNotNull { it.toIntOrNull() }.filter { it !in subscribeIds }))
        }
        // Community notifications reach the user who allowed messages from the community.
        m("notifications.isAllowed") { c -> if (c.user.id in groupOf(c).allowedIntents) 1 else 0 }
        // A mini app's payload reaches the community only from a user who allowed its messages.
        m("groups.sendPayload") { c ->
            val app = appOf(c, "app_id")
            val g = groupOf(c)
            val u = c.user
            if (u.id !in g.allowedIntents) 0 else { g.payloads += Triple(app.id, u.id, c.need("payload")); 1 }
        }
        m("apps.getGroupMembers") { c ->
            val members = groupOf(c).members.mapNotNull { data.users[it] }
            JSONObject().put("count", members.size).put("items",
                JSONArray(members.drop(c.int("offset")).take(c.int("count", 20)).map { data.userJson(it, c.host, c.user.id) }))
        }
        m("messages.allowMessagesFromGroup") { c ->
            val g = groupOf(c)
            val u = c.user
            g.allowedIntents.getOrPut(u.id) { mutableSetOf() } += c.list("intents")
            g.allowedSubscribeIds.getOrPut(u.id) { mutableSetOf() } += c.list("subscribe_ids").mapNotNull { it.toIntOrNull() }
            1
        }

        m("apps.get") { c ->
            val ids = c.list("app_ids").ifEmpty { listOf(c.need("app_id")) }
            val apps = ids.map { data.app(Call.numberIn(it) ?: invalid("app_id is invalid")) }
            JSONObject().put("count", apps.size).put("items", JSONArray(apps.map { data.appJson(it, c.session?.userId, c.host) }))
        }
        m("apps.getScopes") { c ->
            val items = SCOPES[c.str("type") ?: "user"] ?: invalid("type is invalid")
            JSONObject().put("count", items.size).put("items", JSONArray(items.map { JSONObject().put("name", it.first).put("title", it.second) }))
        }
        m("apps.getPermissions") { c ->
            val granted = appOf(c, "app_id").granted[c.user.id].orEmpty()
            JSONObject().put("permissions", JSONArray(granted.toList())).put("terms", "").put("privacy_policy", "")
        }
        m("apps.checkAllowedScopes") { c ->
            val granted = appOf(c, "app_id").granted[c.user.id].orEmpty()
            JSONArray(c.list("scopes").map { JSONObject().put("scope", it).put("allowed", it in granted) })
        }
        m("apps.getAppLaunchParams") { c ->
            launchParams(c, appOf(c, "mini_app_id", "app_id"), c.str("referer"), c.long("group_id").takeIf { it != 0L })
        }
        m("apps.getEmbeddedUrl") { c ->
            val app = appOf(c, "app_id")
            if (app.webviewUrl.isEmpty()) throw ApiError(100, "One of the parameters specified was missing or invalid: the app has no web view url")
            val url = c.need("url")
            val groupId = Regex("app${app.id}_(-?\\d+)").find(url)?.groupValues?.get(1)?.toLongOrNull()?.let { Math.abs(it) }
            val query = launchQuery(launchParams(c, app, c.str("ref"), groupId))
            val hash = url.substringAfter('#', "")
            val view = app.webviewUrl + (if ('?' in app.webviewUrl) "&" else "?") + query + (if (hash.isNotEmpty()) "#$hash" else "")
            JSONObject().put("view_url", view).put("original_url", url)
        }
        m("apps.getFriendsList") { c ->
            val u = c.user
            val app = c.str("app_id")?.let { appOf(c, "app_id") } ?: c.str("id")?.let { Call.numberIn(it) }?.let { data.apps[it] }
            // In name order: the friends list puts a letter header at each change of first letter
            val friends = u.friends.mapNotNull { data.users[it] }.filter { f ->
                app == null || (if (c.str("type") == "invite") f.id !in app.users else f.id in app.users)
            }.sortedBy { "${it.firstName} ${it.lastName}" }
            JSONObject().put("count", friends.size).put("items",
                JSONArray(friends.drop(c.int("offset")).take(c.int("count", 20)).map { data.userJson(it, c.host, u.id) }))
        }
        // The widget's code is "return <data>;": the preview is the widget's type with that data.
        m("apps.getWidgetPreview") { c ->
            appOf(c, "app_id")
            groupOf(c)
            val body = Regex("^\\s*return\\s+(.+?);?\\s*$", RegexOption.DOT_MATCHES_ALL).find(c.need("code"))?.groupValues?.get(1) ?: invalid("code is invalid")
            JSONObject().put("type", c.need("type")).put("data", try { JSONObject(body) } catch (e: JSONException) { invalid("code is invalid") })
        }
        m("apps.getGroupsList") { c ->
            val app = appOf(c, "app_id")
            val u = c.user
            val groups = data.groups.values.filter { u.id in it.admins }
            JSONObject().put("count", groups.size).put("items", JSONArray(groups.map { g ->
                JSONObject().put("group", data.groupJson(g, c.host, u.id)).put("can_install", app.id !in g.apps)
                    .put("install_description", if (app.id in g.apps) "Already installed in ${g.name}" else "Install ${app.title} in ${g.name}")
                    .put("send_push_checkbox_state", "available")
            }))
        }
        m("apps.getLeaderboardByApp") { c ->
            val app = appOf(c, "app_id")
            val u = c.user
            val who = if (c.int("global") == 1) app.scores.keys else app.scores.keys.filter { it == u.id || it in u.friends }
            val rows = who.sortedByDescending { app.scores.getValue(it) }
            JSONObject().put("count", rows.size)
                .put("items", JSONArray(rows.mapIndexed { i, id -> JSONObject().put("user_id", id).put("score", app.scores.getValue(id)).put("place", i + 1) }))
                .put("profiles", JSONArray(rows.mapNotNull { data.users[it] }.map { data.userJson(it, c.host, u.id) }))
                .apply { if (c.int("user_result") == 1) app.scores[u.id]?.let { put("user_result", it) } }
        }
        m("apps.getRecommendations") { c ->
            val u = c.user
            val type = when (c.str("platform")) { "html5" -> "html5_game"; "vk_apps" -> "mini_app"; else -> null }
            val apps = data.apps.values.filter { it.id != c.long("app_id") && u.id !in it.users && (type == null || it.type == type) }
                .sortedByDescending { it.users.size }
            JSONObject().put("count", apps.size).put("items", JSONArray(apps.drop(c.int("offset")).take(c.int("count", 10))
                .map { JSONObject().put("app", data.appJson(it, u.id, c.host)) }))
        }
        m("apps.getSecretHash") { c ->
            val app = appOf(c, "app_id")
            val u = c.user
            val ts = System.currentTimeMillis() / 1000
            val requestId = c.str("request_id").orEmpty()
            JSONObject().put("sign", secretSign(app, u, requestId, ts)).put("ts", ts).put("request_id", requestId)
        }
        m("apps.isNotificationsAllowed") { c ->
            JSONObject().put("is_allowed", c.user.id in appOf(c, "app_id").notifications)
        }
        // The app messages the user through its notifications.
        m("apps.isMessagesAllowed") { c -> JSONObject().put("is_allowed", c.user.id in appOf(c, "app_id").notifications) }
        m("apps.isFavorite") { c -> JSONObject().put("is_favorite", c.user.id in appOf(c, "app_id").menu) }
        m("apps.getAppStatus") { c ->
            val app = appOf(c, "app_id")
            val id = c.user.id
            JSONObject().put("app_id", app.id).put("is_installed", id in app.users).put("is_favorite", id in app.menu)
                .put("are_notifications_enabled", id in app.notifications).put("is_recommended", id in app.recommended)
        }
        m("apps.setName") { c ->
            appOf(c, "app_id").names[c.user.id] = c.need("name").trim().ifEmpty { invalid("name is invalid") }
            1
        }
        m("apps.report") { c ->
            val app = appOf(c, "app_id")
            app.reports += Triple(c.user.id, data.user(c.long("user_id")).id, c.need("reason") + ": " + c.str("comment").orEmpty())
            1
        }
        // The server's cached catalog: the apps, most used first; its page is built afresh at each call, so force_refresh has nothing to skip.
        for (name in listOf("apps.getCached", "apps.getCachedPage")) m(name) { c ->
            val apps = data.apps.values.sortedByDescending { it.users.size }
            JSONObject().put("type", c.int("type")).put("count", apps.size).put("items", JSONArray(apps.map { data.appJson(it, c.session?.userId, c.host) }))
        }
        m("apps.allowNotifications") { c -> setFlag(c, App::notifications, true, "app_id") }
        m("apps.denyNotifications") { c -> setFlag(c, App::notifications, false, "app_id") }
        m("apps.addToMenu") { c -> setFlag(c, App::menu, true, "app_id") }
        m("apps.removeFromMenu") { c -> setFlag(c, App::menu, false, "app_id") }
        m("apps.recommend") { c -> setFlag(c, App::recommended, c.bool("is_recommended") || !c.has("is_recommended"), "app_id") }
        m("apps.remove") { c ->
            val app = appOf(c, "id", "app_id")
            val id = c.user.id
            listOf(app.users, app.menu, app.notifications, app.recommended).forEach { it -= id }
            app.granted -= id
            1
        }
        m("apps.setStatus") { c ->
            val app = appOf(c, "item_id")
            app.autoBuy.getOrPut(c.user.id) { mutableMapOf() }[c.int("count")] = c.need("state")
            1
        }
        m("apps.getSettings") { c ->
            val app = appOf(c, "app_id")
            val id = app.orders.getOrPut(c.user.id to c.need("key")) { data.nextId() }
            JSONObject().put("order_id", id).put("order_url", "https://${c.host}/pay?order_id=$id")
                .put("status", "waiting") // the billing pays no order
        }
        m("apps.createSubscription") { c ->
            val app = appOf(c, "app_id")
            // A confirmed (or resumed) subscription waits for its payment: the billing pays none
            if (c.has("subscription_id")) subscriptionOf(c, app).apply { status = "waiting" }.json()
            else {
                val item = c.need("item")
                val (price, days) = app.offers[item] ?: invalid("item is invalid")
                Subscription(data.nextId(), c.user.id, item, price, days).also { app.subscriptions[it.id] = it }.json()
            }
        }
        m("apps.cancelSubscription") { c -> subscriptionOf(c, appOf(c, "app_id")).apply { status = "cancelled" }.json() }
        m("apps.getSubscription") { c ->
            val app = appOf(c, "app_id")
            val s = subscriptionOf(c, app)
            // expire_time is the current time plus the period at every call, so it moves forward
            // with each call instead of staying at the fixed end date a real subscription has.
            s.json().put("item_id", s.item).put("price", s.price).put("period", s.days).put("title", s.item).put("application_name", app.title)
                .put("app_id", app.id).put("expire_time", System.currentTimeMillis() / 1000 + s.days * 86400L)
        }
        m("apps.inviteFriends") { c ->
            val app = appOf(c, "app_id")
            val u = c.user
            val ids = c.list("user_ids").map { Call.numberIn(it) ?: invalid("user_ids is invalid") }
            if (ids.isEmpty() || ids.any { it !in u.friends }) invalid("user_ids is invalid")
            app.invited.getOrPut(u.id) { mutableSetOf() } += ids
            1
        }
        m("apps.setGroupFlag") { c ->
            val app = appOf(c, "app_id")
            val g = groupOf(c)
            if (c.user.id !in g.admins) throw ApiError(15, "Access denied: you are not an admin of this community")
            g.apps += app.id
            if (c.bool("enabled")) g.pushApps += app.id else g.pushApps -= app.id
            1
        }
        m("apps.lifecycleEvent") { c ->
            val app = appOf(c, "app_id")
            app.lifecycle += Triple(c.user.id, c.need("event"), c.str("message").orEmpty())
            1
        }
        m("apps.needToShowAction") { c ->
            val app = appOf(c, "app_id")
            val u = c.user
            val action = if (u.id in app.users && u.id !in app.recommended) "recommend" else "none"
            JSONObject().put("action", action).apply { if (action == "recommend") put("text", "Recommend ${app.title} to your friends?") }
        }

        m("account.getProfileInfo") { c ->
            val u = c.user
            data.userJson(u, c.host).put("phone", maskPhone(u.phone)).put("home_town", data.cities[u.cityId]?.title ?: "").apply {
                // Asked for a mini-app: the full number, signed with the app's secret.
                if (c.has("app_id")) {
                    val ts = System.currentTimeMillis() / 1000
                    put("phone_number", u.phone ?: "").put("sign", secretSign(appOf(c, "app_id"), u, u.phone ?: "", ts)).put("ts", ts)
                }
            }
        }
        m("account.getProfileShortInfo") { c ->
            val u = c.user
            JSONObject().put("id", u.id).put("first_name", u.firstName).put("last_name", u.lastName)
                .put("photo_200", "https://${c.host}/images/u${u.id}_200.jpg").put("phone", maskPhone(u.phone))
                .put("email", u.email ?: "").put("has_password", u.password != null)
        }
        m("account.getInfo") { c ->
            val u = c.user
            JSONObject().put("email", u.email ?: "").apply {
                // Asked for a mini-app: the email signed with the app's secret, as the phone number is.
                if (c.has("app_id")) {
                    val ts = System.currentTimeMillis() / 1000
                    put("sign", secretSign(appOf(c, "app_id"), u, u.email ?: "", ts)).put("ts", ts)
                }
            }
        }
        m("photos.getOwnerPhotoUploadServer") { c ->
            val u = c.user
            if (c.has("owner_id") && c.long("owner_id") != u.id) throw ApiError(15, "Access denied: the photo owner is another user")
            JSONObject().put("upload_url", "https://${c.host}/upload/photo?owner_id=${u.id}")
        }
        m("photos.saveOwnerPhoto") { c ->
            val u = c.user
            val (owner, hash, bytes) = data.uploads[c.need("photo")]?.takeIf { it.first == u.id } ?: invalid("photo is invalid")
            if (c.str("hash") != hash) invalid("hash is invalid")
            data.uploads -= c.need("photo")
            u.photo = bytes
            JSONObject().put("photo_src", "https://${c.host}/images/u${owner}_200.jpg")
        }
        m("account.getToggles") { c ->
            val names = c.list("toggles").ifEmpty { data.toggles.keys.toList() }
            JSONObject().put("toggles", JSONArray(names.map {
                JSONObject().put("name", it).put("enabled", data.toggles[it] == true).put("value", data.toggleValues[it])
            }))
        }

        m("utils.resolveScreenName") { c ->
            val name = c.need("screen_name")
            val app = Regex("app(\\d+)(?:_(-?\\d+))?").matchEntire(name)
            when {
                app != null && data.apps.containsKey(app.groupValues[1].toLong()) -> JSONObject().put("type", "application")
                    .put("object_id", app.groupValues[1].toLong()).put("group_id", app.groupValues[2].toLongOrNull()?.let { Math.abs(it) } ?: 0)
                else -> data.apps.values.firstOrNull { it.screenName == name }?.let { JSONObject().put("type", "application").put("object_id", it.id) }
                    ?: data.users.values.firstOrNull { (it.screenName ?: "id${it.id}") == name }?.let { JSONObject().put("type", "user").put("object_id", it.id) }
                    ?: data.groups.values.firstOrNull { (it.screenName ?: "club${it.id}") == name }?.let { JSONObject().put("type", "group").put("object_id", it.id) }
                    ?: JSONArray()
            }
        }
        m("utils.checkUserName") { c ->
            val parts = if (c.has("full_name")) listOf(c.need("full_name")) else listOf(c.need("first_name"), c.need("last_name"))
            if (parts.any { p -> p.isBlank() || p.any { !it.isLetter() && it != ' ' && it != '-' && it != '\'' } })
                throw ApiError(100, "One of the parameters specified was missing or invalid: the name is invalid")
            1
        }
        m("utils.guessUserSex") { c ->
            val first = (c.str("first_name") ?: c.need("full_name").trim().substringBefore(' ')).trim()
            val known = data.users.values.filter { it.firstName.equals(first, true) && it.sex != 0 }.groupingBy { it.sex }.eachCount()
            val sex = known.maxByOrNull { it.value }?.key ?: when {
                first.isEmpty() -> 0
                first.last().lowercaseChar() in "aая" -> 1
                else -> 2
            }
            JSONObject().put("sex", sex)
        }

        m("email.canCreate") { c ->
            val name = c.need("username").lowercase()
            JSONObject().put("status", mailboxStatus(name)).put("email", "$name@$MAIL_DOMAIN")
                .put("suggestions", JSONArray(if (mailboxStatus(name) == "ok") emptyList() else
                    (1..9).map { "$name$it" }.filter { mailboxStatus(it) == "ok" }.take(3)))
        }
        m("email.create") { c ->
            val u = c.user
            val name = c.need("username").lowercase()
            val status = mailboxStatus(name)
            if (status == "ok") {
                data.mailboxes += name
                u.email = "$name@$MAIL_DOMAIN"
            }
            JSONObject().put("status", status).put("email", "$name@$MAIL_DOMAIN")
        }

        m("settings.activateEvnoZoService") { c ->
            // Links only with a code that the service issued for this user (see issueServiceCode)
            val key = c.need("service") + ":" + c.need("external_code")
            c.need("redirect_uri")
            if (data.serviceCodes[key] != c.user.id) 0 else {
                data.serviceCodes.remove(key)
                c.user.services += c.need("service")
                1
            }
        }
        m("settings.deactivateEvnoZoService") { c -> if (c.user.services.remove(c.need("oauth_service_name"))) 1 else 0 }

        for (name in listOf("statEvents.add", "statEvents.addSAKMobile", "statEvents.addAnonymously", "statEvents.addSAKMobileAnonymously", "stats.trackEvents")) {
            m(name) { c -> c.need("events"); record(c, name) }
        }
        m("stats.trackVisitor") { c -> record(c, "stats.trackVisitor") }
        for (name in listOf("ads.retargetingHit", "ads.conversionHit")) {
            m(name) { c -> c.need("pixel_code"); record(c, name); JSONObject().put("success", true) }
        }

        m("articles.getByLink") { c ->
            val links = c.list("links")
            val found = data.articles.filter { it.url in links }
            val viewer = c.session?.userId
            JSONObject().put("items", JSONArray(found.map {
                JSONObject().put("id", it.id).put("owner_id", it.ownerId).put("title", it.title).put("subtitle", it.subtitle)
                    .put("url", it.url).put("view_url", it.url).put("state", "available").put("is_favorite", false)
            })).apply {
                if (c.bool("extended")) {
                    put("profiles", JSONArray(found.filter { it.ownerId > 0 }.mapNotNull { data.users[it.ownerId] }.distinct().map { data.userJson(it, c.host, viewer) }))
                    put("groups", JSONArray(found.filter { it.ownerId < 0 }.mapNotNull { data.groups[-it.ownerId] }.distinct().map { data.groupJson(it, c.host, viewer) }))
                }
            }
        }

        m("database.getCities") { c ->
            val q = c.str("q").orEmpty().lowercase()
            val cities = data.cities.values.filter { it.countryId == c.int("country_id") && it.title.lowercase().startsWith(q) }
            JSONObject().put("count", cities.size).put("items", JSONArray(cities.drop(c.int("offset")).take(c.int("count", 100))
                .map { JSONObject().put("id", it.id).put("title", it.title) }))
        }
    }

    private fun mailboxStatus(name: String): String = when {
        !Regex("[a-z0-9][a-z0-9._-]{2,31}").matches(name) -> "invalid"
        name in data.mailboxes -> "already_exists"
        else -> "ok"
    }

    companion object {
        const val MAIL_DOMAIN = "mail.localhost"
        private const val MAX_PER_TYPE = 5
        val SCOPES = mapOf(
            "user" to listOf("friends" to "Access to friends", "photos" to "Access to photos", "video" to "Access to videos",
                "wall" to "Access to the wall", "groups" to "Access to communities", "stats" to "Access to statistics",
                "docs" to "Access to documents", "email" to "Access to email address", "phone" to "Access to phone number"),
            "group" to listOf("messages" to "Access to community messages", "photos" to "Access to community photos",
                "docs" to "Access to community documents", "app_widget" to "Access to the community widget",
                "manage" to "Access to community management")
        )
    }
}
