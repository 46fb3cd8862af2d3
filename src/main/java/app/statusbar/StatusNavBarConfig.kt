package app.statusbar

/** The system-bar config a mini-app set, as the WebView cache keeps it. */
typealias StatusNavBarConfig = config.StatusBarConfig
