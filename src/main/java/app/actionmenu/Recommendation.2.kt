package app.actionmenu

import device.dp
import app.model.WebApiApplication

/**
 * Either a placeholder shown while data loads or a loaded web app entry.
 */
internal sealed class Recommendation {

    object Loading : Recommendation()

    data class WebAppRecommendation(val webApp: WebApiApplication) : Recommendation() {

        /**
         * Despite its name this holds the icon URL for a 56 dp image, computed once on first
         * access.
         */
        val title: String by lazy {
            webApp.icon.imageForSize(56.dp).url
        }

        val subtitle: String
            get() = webApp.title

        override fun toString(): String = "Recommendation(webApp=$webApp)"
    }
}
