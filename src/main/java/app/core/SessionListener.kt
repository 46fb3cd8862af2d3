/*
 * Callbacks that AppContext uses to report a deactivated or banned account, passing the method
 * name as the id.
 */
package app.core

import org.json.JSONObject

/**
 * Told when the server ends the session of the signed-in user.
 */
interface SessionListener {
    fun onUserDeactivated(requestId: String?)
    fun onUserBanned(requestId: String?, banData: JSONObject?)
}
