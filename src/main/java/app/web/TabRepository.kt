/*
 * Declares lookup, saving and removal of tabs keyed by a Long id, each returning a nullable
 * AppCache.
 */
package app.web

import app.webview.AppCache

interface TabRepository {
    fun findTab(id: Long): AppCache?
    fun saveTab(id: Long, tab: AppCache): AppCache?
    fun removeTab(id: Long): AppCache?
}
