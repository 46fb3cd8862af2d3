/*
 * Builds a square image gallery of four sizes from a person's photo URLs.
 */
package app.mapper

import app.model.ImageGallery
import app.model.ImageSize
import users.GeneratedPerson

class ImageMapper {
    fun mapGallery(generated: GeneratedPerson): ImageGallery {
        // Sizes run 50, 100, 200, 400; a null photo100, for example, still yields a 100x100 entry
        // with an empty URL.
        val sizes = listOf(
            ImageSize(url = generated.photo50 ?: "", width = 50, height = 50),
            ImageSize(url = generated.photo100 ?: "", width = 100, height = 100),
            ImageSize(url = generated.photo200 ?: "", width = 200, height = 200),
            ImageSize(url = generated.photo400 ?: "", width = 400, height = 400)
        )
        return ImageGallery(sizes)
    }
}
