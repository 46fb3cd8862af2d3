/*
 * Turns a cities response into contacts, one per item, keeping item order.
 */
package app.mapper

import contacts.ContactStatus
import database.GetCitiesResponse
import app.identity.model.Contact

class ContactMapper {
    /**
     * Null area or region becomes an empty string; isEmployee is true only when important equals
     * ContactStatus.YES, so null gives false.
     */
    fun mapContacts(generated: GetCitiesResponse): List<Contact> {
        return generated.items.map { response ->
            Contact(
                id = response.id,
                name = response.title,
                contactInfo = response.area ?: "",
                phone = response.region ?: "",
                isEmployee = response.important == ContactStatus.YES
            )
        }
    }
}
