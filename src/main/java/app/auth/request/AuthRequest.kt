/*
 * A sign-in request that can be written to a Parcel2. The companion's factories fill only the
 * fields their grant type needs and leave the rest null or false. writeToParcel and the
 * companion's create must list the eleven fields in the same order, so adding a field means
 * changing both. For example, fromLogin("a", "p", null) gives credentials for "a" and "p", while
 * create() with the silent-token grant gives null credentials.
 */
package app.auth.request

import auth.AppCredentialsParcel
import serialize.Parcel2

/**
 * What a sign-in sends to the OAuth host: the grant type with the login and password, or the
 * confirmed validation session (sid) and phone, and whether the user is still to be registered.
 */
class AuthRequest(
    val grantType: String,
    val username: String? = null,
    val password: String? = null,
    val sid: String? = null,
    val phone: String? = null,
    val needToRegister: Boolean = false,
    val code: String? = null,
    val clientId: String? = null,
    val redirectUrl: String? = null,
    val state: String? = null,
    val isWidget: Boolean = false
) : Parcel2.BaseItem() {

    /** The same sign-in with the 2FA code the user entered. */
    fun withCode(code: String) = AuthRequest(grantType, username, password, sid, phone, needToRegister, code, clientId, redirectUrl, state, isWidget)

    /** The login and password to keep for the next sign-in; null without a login. */
    val credentials: AppCredentialsParcel?
        get() = username?.takeIf { grantType == PASSWORD }?.let { AppCredentialsParcel(it, password) }

    /**
     * This order is the parcel format: grantType, username, password, sid, phone, needToRegister,
     * code, clientId, redirectUrl, state, isWidget.
     */
    override fun writeToParcel(s: Parcel2) {
        s.writeString(grantType)
        s.writeString(username)
        s.writeString(password)
        s.writeString(sid)
        s.writeString(phone)
        s.writeBoolean(needToRegister)
        s.writeString(code)
        s.writeString(clientId)
        s.writeString(redirectUrl)
        s.writeString(state)
        s.writeBoolean(isWidget)
    }

    companion object CREATOR : Parcel2.ItemCreator<AuthRequest> {
        const val PASSWORD = "password"
        const val PHONE_CONFIRMATION_SID = "phone_confirmation_sid"
        const val SILENT_TOKEN = "silent_token"

        /**
         * Reads the fields back in the same order. A parcel holding a null grantType throws
         * NullPointerException at the !! check.
         */
        override fun create(s: Parcel2): AuthRequest =
            AuthRequest(s.readString()!!, s.readString(), s.readString(), s.readString(), s.readString(), s.readBoolean(), s.readString(),
                s.readString(), s.readString(), s.readString(), s.readBoolean())

        /**
         * Returns an array of empty slots of the requested size.
         */
        override fun newArray(size: Int): Array<AuthRequest?> = arrayOfNulls(size)

        /** Login and password; the sid of a login validation goes along when there is one. */
        fun fromLogin(login: String, password: String, sid: String?): AuthRequest =
            AuthRequest(PASSWORD, username = login, password = password, sid = sid)

        /** A password sign-in in session [sid]. */
        fun create(login: String, password: String, sid: String?, silent: Boolean): AuthRequest =
            AuthRequest(PASSWORD, username = login, password = password, sid = sid)

        /** An outside service's sign-in code (the grant type is the service's key). */
        fun create(service: String, code: String, clientId: String, redirectUrl: String, state: String?, isWidget: Boolean): AuthRequest =
            AuthRequest(service, code = code, clientId = clientId, redirectUrl = redirectUrl, state = state, isWidget = isWidget)

        /** A silent-token sign-in without a validation session. */
        fun create(): AuthRequest = AuthRequest(SILENT_TOKEN)

        /**
         * Uses the PHONE_CONFIRMATION_SID grant with the confirmed session id. username and
         * password stay null, so credentials is null.
         */
        fun fromPhoneConfirmation(sessionId: String, phone: String, needToRegister: Boolean): AuthRequest =
            AuthRequest(PHONE_CONFIRMATION_SID, sid = sessionId, phone = phone, needToRegister = needToRegister)
    }
}
