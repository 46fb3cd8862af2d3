// Stands in for the platform API server that the kit's requests call: the API host
// ("/method/<name>"), the OAuth host ("/authorize", "/extend_token", "/get_esia_signature"),
// "id.<domain>/get_config" and the ads pixel URL, all answered by one HTTPS server on loopback.
// A test or host starts it in-process, seeds the data a run needs and reads back what was recorded.
package apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** An API error, answered as {"error":{"error_code":code,"error_msg":msg}}. */
class ApiError(val code: Int, msg: String, val banInfo: JSONObject? = null) : Exception(msg)

/** An OAuth-host error, answered as {"error":error,"error_description":description}. */
class OAuthError(val error: String, val description: String, val banInfo: JSONObject? = null) : Exception(description)

/** One recorded hit: a stats method or a pixel path, its parameters and the caller, if known. */
class Hit(val name: String, val params: Map<String, String>, val userId: Long?)

/** The parameters of one request (query and form body), with the caller's session if any. */
class Call(val server: ApiServer, val host: String, private val values: Map<String, List<String>>) {
    val session: Session? = str("access_token")?.let { server.data.tokens[it] }

    /** The signed-in user; error 5 when no valid access_token came. */
    val user: User
        get() = session?.let { server.data.users[it.userId] }
            ?: throw ApiError(5, "User authorization failed: no access_token passed.")

    fun has(key: String) = values[key]?.any { it.isNotEmpty() } == true
    fun str(key: String): String? = values[key]?.lastOrNull()
    fun need(key: String): String = str(key)?.takeIf { it.isNotEmpty() }
        ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $key is undefined")
    fun long(key: String, def: Long = 0): Long = str(key)?.let { numberIn(it) } ?: def
    fun int(key: String, def: Int = 0): Int = long(key, def.toLong()).toInt()
    fun bool(key: String): Boolean = str(key)?.let { it == "1" || it.equals("true", true) } ?: false

    /** A list sent as a JSON array, a comma-separated string or a repeated key. */
    fun list(key: String): List<String> =
        (values[key].orEmpty() + values["$key[]"].orEmpty()).flatMap { v ->
            val t = v.trim()
            if (t.startsWith("[")) JSONArray(t).let { a -> (0 until a.length()).map { a.get(it).toString() } }
            else t.split(',')
        }.map { it.trim().removeSurrounding("\"") }.filter { it.isNotEmpty() }

    fun plain(): Map<String, String> = values.mapValues { it.value.last() }

    companion object {
        /** The number in a value, also when a typed id is sent as its toString, e.g. "UserId(value=5)". */
        fun numberIn(v: String): Long? = v.trim().toLongOrNull() ?: Regex("-?\\d+").find(v)?.value?.toLongOrNull()
    }
}

class ApiServer private constructor(private val http: HttpsServer) {
    internal val data = ServerData()
    private val platform = PlatformMethods(this)
    private val auth = AuthMethods(this)

    /** The port it listens on (127.0.0.1). */
    val port: Int get() = http.address.port

    /** "localhost:<port>": the value for the kit's API, OAuth and id host settings. */
    val host: String get() = "localhost:$port"

    fun stop() = http.stop(0)

    // ---- seeding -------------------------------------------------------------------------------

    /** A user; with a login or phone and a password the user can sign in. Returns the user id. */
    fun addUser(
        firstName: String, lastName: String, sex: Int = 0, bdate: String? = null,
        countryId: Int = 0, cityId: Int = 0, relation: Int = 0, screenName: String? = null,
        phone: String? = null, email: String? = null, login: String? = null, password: String? = null
    ): Long = sync {
        val u = User(data.nextId(), firstName, lastName, sex, bdate, countryId, cityId, relation,
            screenName, phone?.let { digits(it) }, email, login, password)
        data.users[u.id] = u
        u.id
    }

    fun addFriends(a: Long, b: Long) = sync {
        data.user(a).friends += b
        data.user(b).friends += a
    }

    /** A mini app or game ("mini_app", "html5_game") with the secret key its signatures use. */
    fun addApp(
        title: String, type: String = "mini_app", webviewUrl: String = "",
        secret: String = randomHex(10), screenName: String? = null, description: String = ""
    ): Long = sync {
        val a = App(data.nextId(), title, type, webviewUrl, secret, screenName, description)
        data.apps[a.id] = a
        a.id
    }

    fun appSecret(appId: Long): String = sync { data.app(appId).secret }

    /** The user has the app installed (its player); with [inMenu] also in the favourites. */
    fun installApp(userId: Long, appId: Long, inMenu: Boolean = false) = sync {
        val a = data.app(appId)
        a.users += userId
        if (inMenu) a.menu += userId
    }

    fun grantScopes(userId: Long, appId: Long, vararg scopes: String) = sync {
        data.app(appId).granted.getOrPut(userId) { mutableSetOf() } += scopes
    }

    fun setScore(appId: Long, userId: Long, score: Int) = sync { data.app(appId).scores[userId] = score }

    /** App [appId] sells a subscription to [item] for [votes] every [days] days. */
    fun addSubscriptionOffer(appId: Long, item: String, votes: Int, days: Int) = sync { data.app(appId).offers[item] = votes to days }

    /** A community; is_closed 0 open, 1 closed, 2 private. Returns its (positive) id. */
    fun addGroup(
        name: String, screenName: String? = null, isClosed: Int = 0, type: String = "group",
        description: String = "", admins: List<Long> = emptyList(), members: List<Long> = emptyList()
    ): Long = sync {
        val g = Group(data.nextId(), name, screenName, isClosed, type, description)
        g.admins += admins
        g.members += admins + members
        data.groups[g.id] = g
        g.id
    }

    fun addCity(countryId: Int, countryTitle: String, cityId: Int, title: String) = sync {
        data.countries[countryId] = countryTitle
        data.cities[cityId] = City(cityId, countryId, title)
    }

    /** An article at [url] whose owner is a user (positive id) or a community (minus its id). */
    fun addArticle(url: String, ownerId: Long, title: String, subtitle: String = ""): Long = sync {
        val a = Article(data.nextId(), url, ownerId, title, subtitle)
        data.articles += a
        a.id
    }

    fun addJalsaVelProvider(pkg: String, sha256: String) = sync { data.providers += pkg to sha256 }

    /** An app toggle of account.getToggles, with the [value] it carries, if any. */
    fun setToggle(name: String, enabled: Boolean, value: String? = null) = sync {
        data.toggles[name] = enabled
        if (value != null) data.toggleValues[name] = value else data.toggleValues.remove(name)
    }

    /** A token for the user, as a sign-in would issue it. */
    /** Blocks [userId]: every method called with the user's token answers error 5 with ban_info ([message]). */
    fun banUser(userId: Long, message: String) = sync { data.user(userId).banMessage = message }

    /** Deactivates [userId]: every method called with the user's token answers error 5 (user is deactivated). */
    fun deactivateUser(userId: Long) = sync { data.user(userId).deactivated = true }

    fun issueToken(userId: Long, appId: Long = 0): String = sync { data.issue(data.user(userId).id, appId) }

    /** An exchange token of a saved account, for auth.getExchangeTokenInfo and the exchange sign-in. */
    fun issueExchangeToken(userId: Long): String = sync {
        randomHex(32).also { data.exchangeTokens[it] = data.user(userId).id }
    }

    /** A code that an outside service's sign-in (grant type [service]) hands back for the user. */
    fun issueServiceCode(userId: Long, service: String): String = sync {
        randomCode().also { data.serviceCodes["$service:$it"] = data.user(userId).id }
    }

    /** A silent token of the user that the ID app hands back for the sign-in attempt [uuid]. */
    fun issueSilentToken(userId: Long, uuid: String): String = sync {
        randomHex(24).also { data.silentTokens[uuid] = it to data.user(userId).id }
    }

    // ---- inspection ----------------------------------------------------------------------------

    /** statEvents.*, stats.* and ads.*Hit calls, in order. */
    val statEvents: List<Hit> get() = sync { data.stats.toList() }

    /** Requests to the pixel URL (any path the server does not otherwise serve), in order. */
    val pixelHits: List<Hit> get() = sync { data.pixels.toList() }

    /** The last code sent to a phone or email (by validatePhone, validateLogin, validateEmail). */
    fun lastCode(phoneOrEmail: String): String? = sync {
        data.codes[phoneOrEmail] ?: data.codes[digits(phoneOrEmail)]
    }

    /** Outside services linked on the user's account by settings.activateEvnoZoService. */
    fun linkedServices(userId: Long): Set<String> = sync { data.user(userId).services.toSet() }

    /** The community and app a community token was issued for by /authorize; null for any other token. */
    fun communityTokenOf(token: String): Pair<Long, Long>? = sync { data.communityTokens[token] }

    /** The scopes [userId] granted the app. */
    fun grantedScopes(userId: Long, appId: Long): Set<String> = sync { data.app(appId).granted[userId].orEmpty().toSet() }

    fun isMember(groupId: Long, userId: Long): Boolean = sync { userId in data.group(groupId).members }

    /** The apps added to the community. */
    fun groupApps(groupId: Long): Set<Long> = sync { data.group(groupId).apps.toSet() }

    /** The subscriptions to app [appId] by id, with their status. */
    fun subscriptions(appId: Long): Map<Long, String> = sync { data.app(appId).subscriptions.mapValues { it.value.status } }

    /** The friends [userId] invited to the app. */
    fun invitedFriends(appId: Long, userId: Long): Set<Long> = sync { data.app(appId).invited[userId].orEmpty().toSet() }

    // ---- HTTP ----------------------------------------------------------------------------------

    internal fun <T> sync(block: () -> T): T = synchronized(data) { block() }

    private fun handle(ex: HttpExchange) {
        if (ex.requestURI.path.startsWith("/images/")) return image(ex)
        Regex("/app(\\d+)(?:_-?\\d+)?").matchEntire(ex.requestURI.path)?.let { return appPage(ex, it.groupValues[1].toLong()) }
        val (status, body) = try {
            val host = ex.requestHeaders.getFirst("Host") ?: this.host
            val params = readParams(ex)
            val path = ex.requestURI.path
            sync {
                val call = Call(this, host, params)
                when {
                    path.startsWith("/method/") -> 200 to apiAnswer(path.removePrefix("/method/"), call)
                    path == "/upload/photo" -> 200 to platform.upload(call)
                    path in AuthMethods.OAUTH_PATHS -> oauthAnswer(path, call)
                    else -> {
                        data.pixels += Hit(path, call.plain(), call.session?.userId)
                        200 to JSONObject().put("response", 1)
                    }
                }
            }
        } catch (e: Exception) {
            500 to JSONObject().put("error", JSONObject().put("error_code", 10).put("error_msg", "Internal server error: $e"))
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /**
     * A user's or community's photo or an app's icon, "/images/u<id>_<size>.jpg", "g<id>_..." or "a<id>_...": a plain
     * grey square of that size, or the photo the user saved.
     */
    private fun image(ex: HttpExchange) {
        val m = Regex("/images/([uga])(\\d+)_(50|75|100|139|150|200|278|560|1120)\\.jpg").matchEntire(ex.requestURI.path)
        val id = m?.groupValues?.get(2)?.toLong()
        val known = m != null && sync { when (m.groupValues[1]) { "u" -> id in data.users; "g" -> id in data.groups; else -> id in data.apps } }
        val photo = if (m?.groupValues?.get(1) == "u") sync { data.users[id]?.photo } else null
        val bytes = if (!known) ByteArray(0) else photo ?: ByteArrayOutputStream().also { out ->
            val size = m!!.groupValues[3].toInt()
            val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
            img.setRGB(0, 0, size, size, IntArray(size * size) { 0x99A2AD }, 0, size)
            ImageIO.write(img, "jpg", out)
        }.toByteArray()
        ex.responseHeaders.set("Content-Type", "image/jpeg")
        ex.sendResponseHeaders(if (known) 200 else 404, if (known) bytes.size.toLong() else -1)
        ex.responseBody.use { it.write(bytes) }
    }

    /** The page a mini app's screen loads, "/app<id>[_<community>]": a redirect to the app's webview_url. */
    private fun appPage(ex: HttpExchange, appId: Long) {
        val url = sync { data.apps[appId]?.webviewUrl }?.takeIf { it.isNotEmpty() }
        url?.let { ex.responseHeaders.set("Location", it) }
        ex.sendResponseHeaders(if (url != null) 302 else 404, -1)
        ex.close()
    }

    private fun apiAnswer(method: String, call: Call): JSONObject {
        val handler = platform.methods[method] ?: auth.methods[method]
        return try {
            handler ?: throw ApiError(3, "Unknown method passed")
            call.session?.let { data.users[it.userId] }?.let { u ->
                u.banMessage?.let { throw ApiError(5, "User authorization failed: user is blocked.", JSONObject().put("member_name", "${u.firstName} ${u.lastName}").put("message", it).put("access_token", call.str("access_token"))) }
                if (u.deactivated) throw ApiError(5, "User authorization failed: user is deactivated.")
            }
            JSONObject().put("response", handler(call))
        } catch (e: ApiError) {
            JSONObject().put("error", JSONObject().put("error_code", e.code).put("error_msg", e.message)
                .put("request_params", JSONArray().put(JSONObject().put("key", "method").put("value", method)))
                .apply { e.banInfo?.let { put("ban_info", it) } })
        }
    }

    private fun oauthAnswer(path: String, call: Call): Pair<Int, JSONObject> = try {
        200 to auth.oauth(path, call)
    } catch (e: OAuthError) {
        401 to JSONObject().put("error", e.error).put("error_description", e.description).apply { e.banInfo?.let { put("ban_info", it) } }
    } catch (e: ApiError) {
        200 to JSONObject().put("error", JSONObject().put("error_code", e.code).put("error_msg", e.message))
    }

    private fun readParams(ex: HttpExchange): Map<String, List<String>> {
        val out = LinkedHashMap<String, MutableList<String>>()
        fun parse(s: String?) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8")
            val v = if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
            out.getOrPut(k) { mutableListOf() } += v
        }
        parse(ex.requestURI.rawQuery)
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val bytes = ex.requestBody.readBytes()
        if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded")) parse(bytes.toString(Charsets.UTF_8))
        // A form with files: each part's content by its name, byte for byte (ISO-8859-1)
        if (type.startsWith("multipart/form-data")) bytes.toString(Charsets.ISO_8859_1).split("--" + type.substringAfter("boundary=").trim('"')).forEach { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: return@forEach
            out.getOrPut(name) { mutableListOf() } += part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }
        return out
    }

    companion object {
        /** The PKCS12 key store with the certificate for CN=localhost; also the runs' trust store. */
        const val KEYSTORE_PASSWORD = "apiserver"

        private fun keystoreFile(): File =
            File(System.getProperty("apiserver.keystore") ?: "stubs/apiserver/localhost.p12")

        /** Starts a server on 127.0.0.1 at [port] (0 picks a free port). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): ApiServer {
            // Loads a localhost certificate from a local PKCS12 file rather than one issued by a
            // public authority, so a client must trust that store to connect.
            val ks = KeyStore.getInstance("PKCS12")
            keystoreFile().inputStream().use { ks.load(it, KEYSTORE_PASSWORD.toCharArray()) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray())
            val ssl = SSLContext.getInstance("TLS")
            ssl.init(kmf.keyManagers, null, null)
            val http = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
            http.httpsConfigurator = HttpsConfigurator(ssl)
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "apiserver").apply { isDaemon = true } }
            val server = ApiServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}
