/*
 * A Request holding a JSONObject that only this class can assign; reading json before that throws.
 */
package app.browser

import org.json.JSONObject

class JsonEvent protected constructor() : Request(0, null, null) {
    lateinit var json: JSONObject
        private set
}
