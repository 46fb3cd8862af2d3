/*
 * Common base type for every row in the user list.
 */
package app.ui.userlist

abstract class ListItem
