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

    companion object CREATOR {
        fun fromJson(json: JSONObject): SnackbarMessage = SnackbarMessage(AppsGroup.parse(json))
    }
}
