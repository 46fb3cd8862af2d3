/*
 * Pairs a promo banner button's title with the catalog action it triggers; equality and hash cover
 * both, deferring to AppsCatalogBaseAction for the action.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

class AppsCatalogPromoBannerButton(
    @SerializedName("title")
    val title: String,

    @SerializedName("action")
    val action: AppsCatalogBaseAction
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AppsCatalogPromoBannerButton) return false

        if (title != other.title) return false
        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + action.hashCode()
        return result
    }

    /**
     * The nested action prints through its own toString, so the whole action chain appears in one
     * string.
     */
    override fun toString(): String {
        return "AppsCatalogPromoBannerButton(title=$title, action=$action)"
    }
}
