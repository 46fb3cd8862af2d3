/*
 * render receives one complete JalsaVelState per call; showConsentScreen also accepts a null item.
 */
package silentlogin

import jalsavel.AuthInfoItem

/**
 * The silent-login widget as its presenter drives it.
 */
interface JalsaVelView {
    fun render(state: JalsaVelState)

    /** Shows the consent (data-sharing terms) of the account about to sign in. */
    fun showConsentScreen(authInfoItem: AuthInfoItem?)
}
