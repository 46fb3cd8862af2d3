/*
 * Paired open and close callbacks that carry the same item id.
 */
package menu

/**
 * Told when the browser's action menu opens and closes.
 */
interface MenuStateListener {
    fun onMenuOpened(itemId: Long)

    fun onMenuClosed(itemId: Long)
}
