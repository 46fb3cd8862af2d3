package app.config

import res.R

/**
 * Defaults of the kit's UI.
 */
object AppConfig {
    // message of a progress dialog that is given none
    const val DEFAULT_MESSAGE_RES = R.string.sak_loading
}
