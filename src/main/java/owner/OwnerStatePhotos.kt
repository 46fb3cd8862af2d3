/*
 * Gson model of an owner's photo URLs at five sizes, each nullable and left null when its key is
 * absent.
 */
package owner

import com.google.gson.annotations.SerializedName

data class OwnerStatePhotos(
    @SerializedName("photo_1440_960")
    val photo1440960: String? = null,

    @SerializedName("photo_400")
    val photo400: String? = null,

    @SerializedName("photo_200")
    val photo200: String? = null,

    @SerializedName("photo_100")
    val photo100: String? = null,

    @SerializedName("photo_50")
    val photo50: String? = null
)
