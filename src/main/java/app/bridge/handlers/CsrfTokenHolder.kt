package app.bridge.handlers

import webbridge.ViewBridge

/**
 * Holder for a bridge and its CSRF token.
 *
 * Thread-safe singleton using double-check locking with @Volatile.
 */
class CsrfTokenHolder(
    private val bridge: ViewBridge,
    private val csrfToken: String
) {

    companion object {
        @Volatile
        private var instance: CsrfTokenHolder? = null

        @Synchronized
        fun clearInstance() {
            instance = null
        }

        /**
         * Initialize CSRF token holder if not already set.
         */
        fun init(bridge: ViewBridge, csrfToken: String) {
            // The first init wins; later calls with a different bridge or token are ignored until
            // clearInstance runs.
            if (instance == null) {
                synchronized(this) {
                    // Checked again under the lock so that two threads racing past the first check
                    // create only one holder.
                    if (instance == null) {
                        instance = CsrfTokenHolder(bridge, csrfToken)
                    }
                }
            }
        }
    }
}
