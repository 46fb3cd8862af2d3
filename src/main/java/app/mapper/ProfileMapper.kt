/*
 * Converts a friends response into short user infos, one per item, delegating photo sizes to
 * ImageMapper.
 */
package app.mapper

import app.model.Gender
import friends.dto.FriendsGetFieldsResponse
import app.users.UserShortInfo

class ProfileMapper(private val imageMapper: ImageMapper) {
    /**
     * Null names become empty strings; isFemale, isClosed and canAccessClosed are true only on
     * FEMALE or an explicit true, so null gives false; city stays null when absent.
     */
    fun mapProfiles(generated: FriendsGetFieldsResponse): List<UserShortInfo> {
        return generated.items.map { person ->
            UserShortInfo(
                id = person.id,
                firstName = person.firstName ?: "",
                lastName = person.lastName ?: "",
                isFemale = person.gender == Gender.FEMALE,
                isClosed = person.isClosed == true,
                canAccessClosed = person.canAccessClosed == true,
                photo = imageMapper.mapGallery(person),
                city = person.city?.title
            )
        }
    }
}
