/*
 * A list row holding one letter, placed before a group of users.
 */
package app.ui.userlist

class LetterHeaderItem(val letter: Char) : ListItem()
