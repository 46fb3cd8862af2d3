package apps

import app.request2.StatsPage
import app.resolver.ApiRequest
import org.json.JSONObject

/** Statistics of mini app [appId] of [type], [perPage] a page when given. */
class GetStatsPage(appId: Long, type: Int, perPage: Int?) : ApiRequest<StatsPage>("apps.getStats") {
    init {
        addParam("app_id", appId)
        addParam("type", type)
        if (perPage != null) addParam("per_page", perPage)
    }

    override fun parseResponse(responseJson: JSONObject): StatsPage = StatsPage.ConfirmedResult(responseJson.optInt("response"))
}
