/*
 * Turns the JSON answer into ConfirmedResult or DoneResult, each carrying subscription_id as its
 * code.
 */
package app.request2

import org.json.JSONObject

/**
 * The server's answer to a subscription request: the subscription's id, and whether it is still
 * waiting (for the user's confirmation or its payment) or done (active, or cancelled).
 */
sealed class StatsPage(val code: Int) {

    class ConfirmedResult(code: Int) : StatsPage(code)

    class DoneResult(code: Int) : StatsPage(code)

    companion object {
        /**
         * A missing subscription_id throws a JSONException. Any status other than "waiting",
         * including none, yields DoneResult.
         */
        fun parse(json: JSONObject): StatsPage = json.getInt("subscription_id").let {
            if (json.optString("status") == "waiting") ConfirmedResult(it) else DoneResult(it)
        }
    }
}
