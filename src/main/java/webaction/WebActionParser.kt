/*
 * Turns a JSON object holding an action_type and an action object into the matching WebAction
 * subtype, and fails with JSONException on unsupported types.
 */
package webaction

import app.drabeno.ActionType

import org.json.JSONException
import org.json.JSONObject

object WebActionParser {

    @Throws(JSONException::class)
    fun parse(json: JSONObject): WebAction {
        // A missing action_type key throws JSONException from getString.
        val type = ActionType.fromValue(json.getString("action_type"))
        // SITUATIONAL_THEME returns TitledView before the action object is read, so this JSON
        // needs no action key.
        if (type == ActionType.SITUATIONAL_THEME) {
            return TitledView()
        }
        // Every other type needs an action object, and getJSONObject throws JSONException when it
        // is missing.
        val actionJson = json.getJSONObject("action")
        return when (type) {
            ActionType.MENTION -> WebActionMention.fromJson(actionJson)
            ActionType.HASHTAG -> WebActionHashtag.fromJson(actionJson)
            ActionType.TEXT -> SplashScreen.fromJson(actionJson)
            ActionType.GEO -> NewFlowAction.fromJson(actionJson)
            ActionType.LINK -> WebActionLink.fromJson(actionJson)
            ActionType.TIME -> CatalogBanner.fromJson(actionJson)
            ActionType.QUESTION -> QuestionAction.fromJson(actionJson)
            ActionType.EMOJI -> IdentityPresenter.fromJson(actionJson)
            ActionType.STICKER -> RetryViewImpl.fromJson(actionJson)
            ActionType.MARKET_ITEM -> WebActionMarketItem.fromJson(actionJson)
            ActionType.APP -> WebActionApp.fromJson(actionJson)
            else -> throw JSONException("not supported action type $type")
        }
    }
}
