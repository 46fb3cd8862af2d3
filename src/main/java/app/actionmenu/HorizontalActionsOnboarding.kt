/*
 * Declares an empty internal class that the horizontal action holders take and pass along.
 */
package app.actionmenu

internal class HorizontalActionsOnboarding
