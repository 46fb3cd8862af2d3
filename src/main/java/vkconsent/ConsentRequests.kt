/*
 * Request holds only the icon address and whether scopes are listed.
 */
package vkconsent

/**
 * What a consent view is asked to show.
 */
object ConsentRequests {
    class Request(val iconUrl: String?, val needScopesList: Boolean)
}
