/*
 * Exposes only the mini app that the shortcut opens.
 */
package app.webapp

import app.model.WebApiApplication

/**
 * A home-screen shortcut of a mini-app, as the host sees it.
 */
interface ShortcutData {
    val app: WebApiApplication
}
