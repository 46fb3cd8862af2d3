/*
 * acquire and release each take the id of the tab whose count they change.
 */
package common

/**
 * Reference counting of cached tabs: a tab stays alive while it is acquired.
 */
interface MenuItem2 {
    fun acquire(tabId: Long)
    fun release(tabId: Long)
}
