/*
 * Wraps a parsed AppsGroup together with the raw groups.getById JSON it came from. toResponse
 * builds the page's answer from the typed fields and copies the optional extras straight from that
 * JSON.
 */
package groupmodel

import groups.AppsGroup
import org.json.JSONObject

/**
 * A community's info for a mini-app (groups.getById): the community, how closed it is, and the
 * description, members count and photos the server sent in [json].
 */
class SnackbarMessage(private val group: AppsGroup, private val json: JSONObject = JSONObject()) {

    fun group(): AppsGroup = group

    /** 0 open, 1 closed, 2 private. */
    fun type(): Int = group.isClosed

    /** The community as a mini-app page gets it; [isAppOwner] when it owns the mini-app. */
    fun toResponse(isAppOwner: Boolean): JSONObject = JSONObject()
        .put("id", group.id)
        .put("name", group.name)
        .put("screen_name", group.screenName)
        .put("is_closed", group.isClosed)
        .put("type", group.type)
        .put("is_member", if (group.isMember) 1 else 0)
        .put("is_app_owner", isAppOwner)
        .apply { for (key in listOf("description", "members_count", "photo_50", "photo_100", "photo_200")) putOpt(key, json.opt(key)) }

    companion object CREATOR {
        /**
         * Passes the same JSON along for the extras. Keys absent from it are left out of the
         * answer, since putOpt skips null values.
         */
        fun fromJson(json: JSONObject): SnackbarMessage = SnackbarMessage(AppsGroup.parse(json), json)
    }
}
