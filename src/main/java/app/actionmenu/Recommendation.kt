package app.actionmenu

import app.model.WebApiApplication

/**
 * An item in the recommendations block; Loading is a placeholder shown until data arrives.
 */
sealed class Recommendation {
    data class WebAppRecommendation(val webApp: WebApiApplication) : Recommendation()
    object Loading : Recommendation()
}
