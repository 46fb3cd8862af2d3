/*
 * friends_picker is a menu id, distinct from the LayoutIds layout of the same name.
 */
package res

/**
 * Menu resource ids.
 */
object MenuIds {
    const val friends_picker = R.menu.friends_picker
}
