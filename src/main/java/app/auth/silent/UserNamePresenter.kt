/*
 * Read-only contract: an implementer supplies both values and nothing here sets them.
 */
package app.auth.silent

/**
 * A silent-login presenter as UserNameUpdater reads it: its view and the state on screen.
 */
internal interface UserNamePresenter {
    val view: JalsaVelView
    val state: AuthState
}
