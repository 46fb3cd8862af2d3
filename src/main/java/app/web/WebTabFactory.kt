/*
 * Declares creation of a tab for a Destination, where the regular variant may return null and the
 * private variant may not.
 */
package app.web

import routing.Destination

interface WebTabFactory {
    fun createTab(destination: Destination): WebTab?
    fun createPrivateTab(destination: Destination): WebTab
}
