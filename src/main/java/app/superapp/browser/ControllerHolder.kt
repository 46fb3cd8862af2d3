/*
 * Bundles the status bar controller with the browser auth state as one value.
 */
package app.superapp.browser

import auth.BrowserAuthState
import app.statusbar.StatusBarController

class ControllerHolder(
    val statusNavBarController: StatusBarController,
    val commandsController: BrowserAuthState
)
