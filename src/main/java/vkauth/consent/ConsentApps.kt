/*
 * Each entry carries only a title; the list keeps its given order.
 */
package vkauth.consent

/**
 * The apps a consent covers, as the consent screen lists them.
 */
internal data class ConsentApps(val apps: List<ConsentApp>) {
    data class ConsentApp(val title: String)
}
