package apps

import app.request2.StatsPage
import app.resolver.ApiRequest
import org.json.JSONObject

/** Statistics of user [userId] named [statsType], at most [limit] when given. */
class GetUserStats(userId: Long, statsType: String, limit: Int?) : ApiRequest<StatsPage>("apps.getUserStats") {
    init {
        addParam("user_id", userId)
        addParam("type", statsType)
        if (limit != null) addParam("limit", limit)
    }

    override fun parseResponse(responseJson: JSONObject): StatsPage = StatsPage.ConfirmedResult(responseJson.optInt("response"))
}
