/*
 * A single shared instance, reachable from Java through a static getter, forwards each message to
 * LogDispatcher.logDebug.
 */
package app.apps

import app.util.LogDispatcher

/** Debug log of the mini-app browser's web chrome, through LogDispatcher. */
class Logger private constructor() {

    fun log(message: String) = LogDispatcher.logDebug(message)

    companion object {
        @JvmStatic
        val instance = Logger()
    }
}
