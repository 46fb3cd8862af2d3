/*
 * Declares callbacks for a tab added under an id, or replaced by another tab.
 */
package app.web

import app.webview.AppCache

interface TabListener {
    fun onTabAdded(id: Long, tab: AppCache)
    fun onTabReplaced(id: Long, oldTab: AppCache, newTab: AppCache)
}
