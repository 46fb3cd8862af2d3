/*
 * Builds a users.search request from filter arguments, sending only the filters that are set, and
 * parses the paged response into UserShortInfo items. Limit, offset and the field list are always
 * sent, whatever their values.
 */
package users

import org.json.JSONObject
import app.model.Gender
import app.model.RelationsStatus
import app.resolver.ApiRequest
import app.model.PagedResponse
import app.users.UserShortInfo

class UsersSearchRequest(
    q: String?,
    limit: Int,
    offset: Int,
    countryId: Int,
    cityId: Int,
    gender: Gender,
    ageFrom: Int,
    ageTo: Int,
    relationsStatus: RelationsStatus
) : ApiRequest<PagedResponse<UserShortInfo>>("users.search") {
    init {
        // A null or empty q leaves out the text query.
        if (!q.isNullOrEmpty()) addParam("q", q)
        addParam("limit", limit)
        addParam("offset", offset)
        // Zero or negative ids and ages count as unset, e.g. ageFrom 0 with ageTo 30 sends only
        // age_to=30.
        if (countryId > 0) addParam("country_id", countryId)
        if (cityId > 0) addParam("city_id", cityId)
        // UNDEFINED gender and NONE status are the unset values, so they send no sex or status
        // parameter.
        if (gender != Gender.UNDEFINED) addParam("sex", gender.code)
        if (ageFrom > 0) addParam("age_from", ageFrom)
        if (ageTo > 0) addParam("age_to", ageTo)
        if (relationsStatus != RelationsStatus.NONE) addParam("status", relationsStatus.code)
        addParam("fields", "name,photo_50,photo_100,photo_200,city")
    }

    /**
     * This uses optJSONObject, so a missing "response" object reaches PagedResponse.parse as null
     * instead of throwing.
     */
    override fun parse(responseJson: JSONObject) =
        PagedResponse.parse(responseJson.optJSONObject("response"), UserParser)

    /**
     * Adapts UserShortInfo.CREATOR.fromJson to the function type that PagedResponse.parse applies
     * to each item.
     */
    private object UserParser : (JSONObject) -> UserShortInfo {
        override fun invoke(json: JSONObject): UserShortInfo {
            return UserShortInfo.CREATOR.fromJson(json)
        }
    }
}
