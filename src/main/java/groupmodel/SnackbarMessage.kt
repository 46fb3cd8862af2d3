package groupmodel

import groups.AppsGroup
import org.json.JSONObject

/**
 * A community's info for a mini-app (groups.getById): the community, and how closed it is.
 */
class SnackbarMessage(private val group: AppsGroup) {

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

    companion object CREATOR {
        fun fromJson(json: JSONObject): SnackbarMessage = SnackbarMessage(AppsGroup.parse(json))
    }
}
