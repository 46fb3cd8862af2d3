/*
 * Builds an apps.setStatus call from an item's id, count, type and checkbox state, and maps the
 * answer onto a Status.
 */
package apps

import app.model.CheckboxState
import app.request2.Status
import app.resolver.ApiRequest
import org.json.JSONObject

/** Sets the status of item [itemId] ([count] of [type]) with its checkbox [state]. */
class PostToWall(itemId: Long, count: Int, type: String, state: CheckboxState) : ApiRequest<Status>("apps.setStatus") {
    init {
        addParam("item_id", itemId)
        addParam("count", count)
        addParam("type", type)
        // The state is sent as its label, not as its enum name.
        addParam("state", state.label)
    }

    /**
     * A missing or non-numeric response reads as 0 with optInt, which gives FAILURE.
     */
    override fun parseResponse(responseJson: JSONObject): Status =
        if (responseJson.optInt("response") == 1) Status.OK else Status.FAILURE
}
