/*
 * Two singleton tags separate mini-app WebViews from plain-page ones. They carry no fields, so
 * callers compare them by identity.
 */
package app.webview

/**
 * What a cached WebView was opened for: a mini-app, whose WebView is kept and only cleared when
 * recycled, or a plain page, whose WebView is destroyed.
 */
sealed class AppData {
    object AppDestination : AppData()
    object PageDestination : AppData()
}
