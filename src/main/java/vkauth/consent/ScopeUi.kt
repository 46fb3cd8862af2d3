package vkauth.consent

/**
 * One scope row of the consent screen: an optional icon resource, the title and an optional
 * description.
 */
internal data class ScopeUi(
    val icon: Int?,
    val title: String,
    val description: String?
)
