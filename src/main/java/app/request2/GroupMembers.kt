package app.request2

import org.json.JSONObject

/**
 * A page of a community's members, as the server sent it.
 */
class GroupMembers(val response: JSONObject)
