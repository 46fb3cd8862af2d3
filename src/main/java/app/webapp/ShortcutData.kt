package app.webapp

/** A mini-app with the icon of its pinned shortcut, as the host bridge receives it. */
typealias ShortcutData = app.shortcut.ShortcutInfo
