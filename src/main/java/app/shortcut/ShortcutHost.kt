/*
 * Callbacks for load, progress with a timestamp, error, and a resolving result.
 */
package app.shortcut

import app.model.ResolvingResult

interface ShortcutHost {
    fun onLoaded()

    fun onProgress(timestamp: Long)

    fun onError()

    fun onResult(info: ResolvingResult)
}
