/*
 * Pairs a consent app with whether its row is drawn as selected.
 */
package vkauth.consent

internal data class ConsentAppUI(
    val consentApp: ConsentApps.ConsentApp,
    val isSelected: Boolean
)
