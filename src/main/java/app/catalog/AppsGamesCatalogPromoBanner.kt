/*
 * Describes a games catalog promo banner: title, description, background images and a button that
 * carries the action. Equality and hashing cover all four fields.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

class AppsGamesCatalogPromoBanner(
    @SerializedName("title")
    val title: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("background_images")
    val backgroundImages: List<Any>,

    @SerializedName("button")
    val button: AppsCatalogPromoBannerButton
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AppsGamesCatalogPromoBanner) return false

        if (title != other.title) return false
        if (description != other.description) return false
        // List equality goes element by element in order, so the same images in another order make
        // two banners unequal.
        if (backgroundImages != other.backgroundImages) return false
        if (button != other.button) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + description.hashCode()
        // The list hash depends on each element's hash and its position, matching the ordered
        // comparison in equals.
        result = 31 * result + backgroundImages.hashCode()
        result = 31 * result + button.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppsGamesCatalogPromoBanner(title=$title, description=$description, backgroundImages=$backgroundImages" +
                ", button=$button)"
    }

}
