/*
 * Keeps the page's JSON as it came. parse does no checking, and the private constructor makes
 * parse the only way to create one.
 */
package clips

import org.json.JSONObject

/**
 * A mini-app's request to open the clip editor, with the parameters the page sent.
 */
class ClipRequest private constructor(val params: JSONObject) {

    companion object {
        fun parse(json: JSONObject): ClipRequest = ClipRequest(json)
    }
}
