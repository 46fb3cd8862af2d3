// The API server stand-in's sign-in part, a plain stand-in: the auth.* methods and the OAuth host's
// paths (/authorize, /extend_token, /get_esia_signature) plus id.<domain>/get_config. It issues
// tokens only for the logins, phones and passwords that a run registered (or for outside services' codes a run registered, or for codes it sent
// itself) and refuses everything else.
package apiserver

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID

/**
 * Handles the auth.* methods and the OAuth host's paths against the server's shared data. Sign-in
 * and sign-up go through Validation objects keyed by sid, which sendCode and confirm move from
 * sent to confirmed. userFrom turns a silent token, a confirmed sid, an exchange token or the
 * call's session into a user, and data.issue writes that user's tokens. Unlike the real service,
 * no SMS or email leaves the server: each code is only stored in data.codes under the phone or
 * email.
 */
class AuthMethods(private val server: ApiServer) {
    private val data get() = server.data
    val methods = HashMap<String, (Call) -> Any>()
    private fun m(name: String, f: (Call) -> Any) { methods[name] = f }

    private fun isPhone(login: String) = '@' !in login && login.none { it.isLetter() } && digits(login).length in 7..15

    private fun validation(c: Call): Validation =
        data.validations[c.need("sid")] ?: throw ApiError(100, "One of the parameters specified was missing or invalid: sid is invalid")

    private fun newValidation(phone: String? = null, email: String? = null, userId: Long? = null) =
        Validation(randomHex(16), phone, email, userId).also { data.validations[it.sid] = it }

    /** "Sends" a fresh code to the validation's phone or email; a run reads it with lastCode. */
    private fun sendCode(v: Validation) {
        val code = randomCode()
        v.code = code
        v.confirmed = false
        v.phone?.let { data.codes[it] = code }
        v.email?.let { data.codes[it] = code }
    }

    private fun profile(u: User, host: String) = JSONObject().put("first_name", u.firstName).put("last_name", u.lastName)
        .put("photo_200", "https://$host/images/u${u.id}_200.jpg").put("phone", maskPhone(u.phone))
        .put("has_password", u.password != null).put("can_unbind_phone", u.email != null).put("has_2fa", false)

    /**
     * After a confirmed code: sign in when the phone or email belongs to a user, else register. The
     * phone goes to the user the check (its sid) is of, not to the token the call carries.
     */
    private fun confirm(c: Call, v: Validation): JSONObject {
        if (v.code == null || c.need("code") != v.code) throw ApiError(1110, "Incorrect code")
        v.confirmed = true
        v.userId?.let { id -> v.phone?.let { data.user(id).phone = it } }
        val u = v.userId?.let { data.users[it] }
            ?: data.users.values.firstOrNull { !it.deactivated && ((v.phone != null && it.phone == v.phone) || (v.email != null && it.email.equals(v.email, true))) }
        v.userId = u?.id
        // A phone of an unavailable account: named once in the sign-up (its profile), then the sign-up may take it
        val owner = data.users.values.firstOrNull { it.deactivated && v.phone != null && it.phone == v.phone }?.takeUnless { v.restrictionShown }
        return JSONObject().put("sid", v.sid).apply {
            if (u != null) {
                put("profile", profile(u, c.host)).put("next_step", if (u.password != null) "show_with_password" else "auth")
                put("can_skip_password", c.bool("can_skip_password") && u.password != null)
            } else put("next_step", "registration").put("signup_fields", JSONArray(listOf("first_last_name", "password")))
            if (u == null && owner != null) put("signup_restricted_subject", "phone").put("profile", profile(owner, c.host)).also { v.restrictionShown = true }
        }
    }

    /** The user a sign-in or continuation names by silent token, confirmed sid, exchange token or token. */
    private fun userFrom(c: Call): User? {
        c.str("silent_token")?.let { t ->
            val uuid = c.str("silent_token_uuid") ?: c.str("uuid")
            return data.silentTokens[uuid]?.takeIf { it.first == t }?.let { data.users[it.second] }
        }
        (c.str("phone_validation_sid") ?: c.str("validate_session") ?: c.str("sid"))?.let { sid ->
            return data.validations[sid]?.takeIf { it.confirmed }?.userId?.let { data.users[it] }
        }
        c.str("exchange_token")?.let { return data.exchangeTokens[it]?.let { id -> data.users[id] } }
        return c.session?.let { data.users[it.userId] }
    }

    private fun tokenAnswer(u: User, appId: Long) = JSONObject()
        .put("access_token", data.issue(u.id, appId)).put("user_id", u.id).put("expires_in", 0)
        .apply { u.email?.let { put("email", it) } }

    init {
        m("auth.validateAccount") { c ->
            val login = c.need("login").trim()
            val u = data.findByLogin(login)?.takeUnless { it.deactivated }
            val flow = when {
                u == null -> "need_registration"
                u.password == null -> "need_validation"
                else -> "need_password"
            }
            val v = newValidation(if (isPhone(login)) digits(login) else u?.phone, if ('@' in login) login else null, u?.id)
            JSONObject().put("is_phone", isPhone(login)).put("is_email", '@' in login).put("flow_name", flow).put("sid", v.sid)
        }
        m("auth.validateLogin") { c ->
            val login = c.need("login").trim()
            val u = data.findByLogin(login)
            val v = c.str("sid")?.let { data.validations[it] } ?: newValidation(userId = u?.id)
            val result = when {
                u?.password != null -> "need_password"
                isPhone(login) -> { v.phone = digits(login); sendCode(v); "need_phone_confirm" }
                '@' in login -> { v.email = login; sendCode(v); "need_email_confirm" }
                else -> throw ApiError(100, "One of the parameters specified was missing or invalid: login is invalid")
            }
            JSONObject().put("result", result).put("sid", v.sid).put("phone", maskPhone(u?.phone ?: v.phone)).put("email", u?.email ?: v.email ?: "")
        }
        m("auth.validatePhone") { c ->
            val phone = c.str("phone")?.let { digits(it) } ?: c.session?.let { data.user(it.userId).phone }
            if (phone == null || phone.length !in 7..15) throw ApiError(1000, "Invalid phone number")
            // A new check is the signed-in user's only for that user's own phone; a phone given is a sign-in's
            val v = c.str("sid")?.let { data.validations[it] } ?: newValidation(userId = c.session?.userId?.takeIf { c.str("phone") == null })
            v.phone = phone
            sendCode(v)
            JSONObject().put("sid", v.sid).put("validation_type", "sms").put("delay", 60).put("code_length", 6)
                .apply { if (c.bool("allow_libverify")) put("libverify_session_id", "lv" + v.sid) }
        }
        m("auth.validatePhoneConfirm") { c -> confirm(c, validation(c)) }
        m("auth.validatePhoneInfo") { c ->
            val v = validation(c)
            JSONObject().put("callreset", JSONObject().put("phone_template", maskPhone(v.phone ?: digits(c.need("phone"))))
                .put("code_length", 6).put("waiting_time_ms", 60000))
        }
        m("auth.validatePhoneCheck") { c ->
            val u = c.user
            val v = newValidation(u.phone, userId = u.id)
            JSONObject().put("status", if (u.phone == null) 0 else 1).put("phone", maskPhone(u.phone)).put("sid", v.sid)
        }
        m("auth.validateEmail") { c ->
            val v = validation(c)
            if (v.email == null) v.email = v.userId?.let { data.users[it]?.email } ?: throw ApiError(100, "One of the parameters specified was missing or invalid: no email for sid")
            sendCode(v)
            JSONObject().put("sid", v.sid)
        }
        m("auth.validateEmailConfirm") { c -> confirm(c, validation(c)) }
        m("auth.signup") { c ->
            val v = validation(c)
            if (!v.confirmed || v.userId != null) throw ApiError(1004, "This phone number is already used or not confirmed")
            val password = c.need("password")
            if (password.length < 6 || password.any(Char::isWhitespace)) throw ApiError(1111, "The password is too weak")
            val id = server.addUser(c.need("first_name"), c.str("last_name").orEmpty(), c.int("sex"), c.str("birthday"),
                phone = v.phone, email = v.email, password = password)
            v.userId = id
            if (v.restrictionShown) data.users.values.filter { it.deactivated && it.phone == v.phone && it.id != id }.forEach { it.phone = null }
            val hash = randomHex(16).also { data.exchangeTokens[it] = id }
            JSONObject().put("mid", id).put("direct_auth_hash", hash)
        }
        m("auth.checkAccess") { c ->
            val u = c.str("login")?.let { data.findByLogin(it) } ?: c.user
            if (u.password == null || u.password != c.need("password")) throw ApiError(15, "Access denied: wrong password")
            JSONObject().put("token", data.issue(u.id, c.session?.appId ?: 0))
        }
        m("auth.getAppScopes") { c ->
            val items = PlatformMethods.SCOPES.getValue("user")
            JSONObject().put("count", items.size).put("items", JSONArray(items.map {
                JSONObject().put("name", it.first).put("title", it.second).put("description", it.second)
            }))
        }
        m("auth.getCredentialsForApp") { c ->
            val u = c.user
            val uuid = UUID.randomUUID().toString()
            val token = randomHex(24)
            data.silentTokens[uuid] = token to u.id
            JSONObject().put("tokens", JSONArray().put(profile(u, c.host).put("token", token).put("uuid", uuid).put("ttl", 600)
                .put("photo_50", "https://${c.host}/images/u${u.id}_50.jpg").put("photo_100", "https://${c.host}/images/u${u.id}_100.jpg")))
        }
        m("auth.extendSilentToken") { c ->
            val u = userFrom(c) ?: throw ApiError(5, "User authorization failed: no valid silent token")
            if (u.password == null || u.password != c.str("password")) throw ApiError(1105, "Incorrect password")
            val uuid = UUID.randomUUID().toString()
            val token = randomHex(24)
            data.silentTokens[uuid] = token to u.id
            // Each provided token of the same user gets an extended hash; the others are dropped.
            val kept = c.list("provided_uuids").zip(c.list("provided_hashes"))
                .filter { (pu, pt) -> data.silentTokens[pu]?.let { it.first == pt && it.second == u.id } == true }
            JSONObject().put("silent_token", token).put("silent_token_uuid", uuid).put("expire_time", 600)
                .put("provided_hashes", JSONArray(kept.map { randomHex(16) })).put("provided_uuids", JSONArray(kept.map { it.first }))
        }
        m("auth.getExchangeTokenInfo") { c ->
            val u = data.exchangeTokens[c.need("exchange_token")]?.let { data.users[it] }
                ?: throw ApiError(100, "One of the parameters specified was missing or invalid: exchange_token is invalid")
            JSONObject().put("profile", profile(u, c.host)).put("notification_counter", 0)
        }
        m("auth.getJalsaVelProviders") { _ ->
            JSONArray(data.providers.map { JSONObject().put("pkg", it.first).put("sha256", it.second) })
        }
        m("auth.getContinuationForService") { c ->
            val u = userFrom(c) ?: throw ApiError(5, "User authorization failed: no valid silent token, sid or access_token")
            JSONObject().put("super_app_token", data.issue(u.id, c.long("app_id")))
        }
        m("auth.logout") { c ->
            c.user
            data.tokens.remove(c.str("access_token"))
            1
        }
    }

    // ---- OAuth host ----------------------------------------------------------------------------

    /** The issued token that signed the call (sig: md5 of its parameters and the token), if any. */
    private fun signer(c: Call): Session? {
        val sig = c.str("sig") ?: return null
        val query = c.plain().filterKeys { it != "sig" }.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        return data.tokens.entries.firstOrNull { (token, _) ->
            MessageDigest.getInstance("MD5").digest((query + token).toByteArray()).joinToString("") { "%02x".format(it) } == sig
        }?.value
    }

    /**
     * A mini app's token (response_type=token) for the signed-in user: the user's token for the app
     * with the scopes asked (granted to the app), or for each community asked, which the user
     * administers, a community token.
     */
    private fun appToken(c: Call): JSONObject {
        val u = c.session?.let { data.users[it.userId] } ?: throw OAuthError("invalid_token", "User authorization failed: no access_token passed")
        val app = data.apps[c.long("client_id")] ?: throw OAuthError("invalid_client", "Unknown client_id")
        val groups = c.list("group_ids").map { Call.numberIn(it) ?: throw OAuthError("invalid_request", "group_ids is invalid") }
        val scopes = c.list("scope")
        val known = PlatformMethods.SCOPES.getValue(if (groups.isEmpty()) "user" else "group").map { it.first }
        scopes.firstOrNull { it !in known }?.let { throw OAuthError("invalid_scope", "Unknown scope $it") }
        val answer = JSONObject().put("scope", scopes.joinToString(",")).put("expires_in", 0)
        if (groups.isEmpty()) {
            // Scopes the user has not granted the app yet need the user's consent (the kit's scope picker, then "proceed")
            if (c.str("proceed") != "1" && !app.granted[u.id].orEmpty().containsAll(scopes)) throw OAuthError("access_denied", "User denied your request")
            app.granted.getOrPut(u.id) { mutableSetOf() } += scopes
            return answer.put("access_token", data.issue(u.id, app.id)).put("user_id", u.id)
        }
        groups.forEach { if (u.id !in data.group(it).admins) throw OAuthError("access_denied", "User is not an administrator of community $it") }
        val tokens = groups.map { g -> g to randomHex(32).also { data.communityTokens[it] = g to app.id } }
        return answer.put("access_token", tokens.first().second).put("group_id", tokens.first().first)
            .put("groups", JSONArray(tokens.map { JSONObject().put("group_id", it.first).put("access_token", it.second) }))
    }

    fun oauth(path: String, c: Call): JSONObject = if (path == "/authorize" && c.str("response_type") == "token") appToken(c) else when (path) {
        "/authorize", "/token" -> {
            val appId = c.long("client_id")
            // A client_id with no registered app skips the secret check and still gets a token
            // here, whereas the real OAuth host answers an unknown client with an error.
            data.apps[appId]?.let { app ->
                if (c.has("client_secret") && c.str("client_secret") != app.secret) throw OAuthError("invalid_client", "Invalid client secret")
            }
            val u = if (c.has("username")) {
                data.findByLogin(c.need("username"))?.takeIf { it.password != null && it.password == c.str("password") }
            } else {
                userFrom(c) ?: c.str("grant_type")?.let { data.tokens[it] }?.let { data.users[it.userId] }
                    ?: c.str("code")?.let { data.serviceCodes.remove("${c.str("grant_type")}:$it") }?.let { data.users[it] }
            }
            u?.banMessage?.let { throw OAuthError("need_validation", "User is blocked", JSONObject().put("member_name", "${u.firstName} ${u.lastName}").put("message", it)) }
            tokenAnswer(u ?: throw OAuthError("invalid_client", "Username or password is incorrect"), appId)
        }
        "/extend_token" -> {
            // The partial token being extended signs the call
            val s = signer(c) ?: (c.str("access_token") ?: c.str("hash"))?.let { data.tokens[it] }
            val u = s?.let { data.users[it.userId] }
                ?: c.str("hash")?.let { data.exchangeTokens[it] }?.let { data.users[it] }
                ?: throw OAuthError("invalid_request", "Unknown token to extend")
            if (u.password == null || u.password != c.str("password")) throw OAuthError("invalid_client", "Password is incorrect")
            tokenAnswer(u, s?.appId ?: c.long("client_id"))
        }
        "/get_esia_signature" -> {
            val app = data.apps[c.long("client_id")]
            if (app != null && app.secret != c.str("client_secret")) throw OAuthError("invalid_client", "Wrong client secret")
            val ts = SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z", Locale.US).format(Date())
            val scope = "openid fullname mobile email"
            val state = UUID.randomUUID().toString()
            val secret = Base64.getUrlEncoder().withoutPadding().encodeToString(hmacSha256(app?.secret ?: c.long("client_id").toString(), scope + ts + c.long("client_id") + state))
            JSONObject().put("timestamp", ts).put("scope", scope).put("state", state).put("secret", secret)
        }
        else -> { // "/get_config" on id.<domain>
            val app = data.app(c.long("app_id"))
            JSONObject().put("user_visible_auth", "https://${c.host}/external_auth?app_id=${app.id}")
        }
    }

    companion object {
        val OAUTH_PATHS = setOf("/authorize", "/token", "/extend_token", "/get_esia_signature", "/get_config")
    }
}
