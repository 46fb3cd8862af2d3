package owner

import jsonnames.JsonName

/**
 * State of an owner's page, with its photos and description.
 */
data class OwnerState(
    @JsonName("state")
    val state: State? = null,

    @JsonName("photos")
    val photos: OwnerStatePhotos? = null,

    @JsonName("description")
    val description: String? = null
) {
    /**
     * The code values follow the same numbering as the JSON names, 1 to 5.
     */
    enum class State(val code: Int) {
        @JsonName("1")
        BANNED(1),

        @JsonName("2")
        ADULT(2),

        @JsonName("3")
        HIDDEN(3),

        @JsonName("4")
        DELETED(4),

        @JsonName("5")
        BLACKLISTED(5),
    }
}
