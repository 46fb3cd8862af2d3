package owner

import jsonnames.JsonName

/**
 * Each field holds one photo size from the owner's page, and every size is optional.
 */
data class OwnerStatePhotos(
    @JsonName("photo_1440_960")
    val photo1440960: String? = null,

    @JsonName("photo_400")
    val photo400: String? = null,

    @JsonName("photo_200")
    val photo200: String? = null,

    @JsonName("photo_100")
    val photo100: String? = null,

    @JsonName("photo_50")
    val photo50: String? = null
)
