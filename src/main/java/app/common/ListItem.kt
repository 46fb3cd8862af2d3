/*
 * Base of list adapter items; each subclass supplies a stable numeric id.
 */
package app.common

/** An item of a list adapter, told apart from the others by its stable id. */
abstract class ListItem {
    abstract val itemId: Long
}
