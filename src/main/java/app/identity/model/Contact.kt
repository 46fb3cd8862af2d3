package app.identity.model

/**
 * A city found by name (database.getCities): its id and title, with the area and region it lies
 * in, and whether it is one of the main cities.
 */
data class Contact(
    val id: Int,
    val name: String,
    val contactInfo: String,
    val phone: String,
    val isEmployee: Boolean
)
