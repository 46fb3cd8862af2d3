/*
 * Models a strip entry: Loading is a placeholder that carries no data, and WebAppRecommendation
 * wraps an app that the presenter opens on click.
 */
package app.actionmenu

import device.dp
import app.model.WebApiApplication

sealed class Recommendation {

    object Loading : Recommendation()

    data class WebAppRecommendation(val webApp: WebApiApplication) : Recommendation() {

        val title: String by lazy {
            webApp.icon.getImageByWidth(56.dp).url
        }

        val subtitle: String
            get() = webApp.title

        override fun toString(): String = "Recommendation(webApp=$webApp)"
    }
}
