/*
 * Wraps auth.extendSilentToken. It sends the client, device, token, password and the other
 * provider apps' hashes and uuids. execute maps error 1105 to WrongPasswordException, and
 * parseResponse builds an ExtendedSilentToken from "response".
 */
package app.auth4

import auth.ExtendedSilentToken
import org.json.JSONArray
import org.json.JSONObject

/**
 * Wraps auth.extendSilentToken: with the password, turns the silent token [silentToken] of
 * [silentTokenUuid] into an extended one, and sends along the tokens of the other installed
 * provider apps ([providedHashes] with their [providedUuids]) to be extended with it.
 */
class SignInSilentRequest(
    clientId: Int,
    deviceId: String,
    silentToken: String,
    password: String,
    silentTokenUuid: String,
    providedHashes: List<String>,
    providedUuids: List<String>
) : AuthRequest<ExtendedSilentToken>("auth.extendSilentToken") {
    init {
        addIntParam("client_id", clientId)
        addStringParam("device_id", deviceId)
        addStringParam("silent_token", silentToken)
        addStringParam("password", password)
        addStringParam("silent_token_uuid", silentTokenUuid)
        // The hashes and uuids go as lists, presumably matched by index.
        addParam("provided_hashes", providedHashes)
        addParam("provided_uuids", providedUuids)
    }

    /** The server's refusal of the password (error 1105) is a wrong password, as the password prompt shows it. */
    override fun execute(manager: app.core.AppContext): ExtendedSilentToken = try {
        super.execute(manager)
    } catch (e: api.ApiException2) {
        // Any other API error code is rethrown unchanged.
        throw if (e.code == 1105) autherrors.WrongPasswordException(e.errorMsg) else e
    }

    /**
     * silent_token and silent_token_uuid are required, and getString throws when either is
     * missing. A missing expire_time reads as 0, and missing arrays read as empty lists.
     */
    override fun parseResponse(responseJson: JSONObject): ExtendedSilentToken {
        val response = responseJson.getJSONObject("response")
        return ExtendedSilentToken(
            response.getString("silent_token"),
            response.getString("silent_token_uuid"),
            response.optLong("expire_time"),
            response.optJSONArray("provided_hashes").toStrings(),
            response.optJSONArray("provided_uuids").toStrings()
        )
    }

    /**
     * A null array gives an empty list, and each element is read as a string. For example,
     * ["a","b"] becomes listOf("a", "b").
     */
    private fun JSONArray?.toStrings(): List<String> =
        if (this == null) emptyList() else (0 until length()).map { getString(it) }
}
