package app.browser

import app.access2.AdEventType

/**
 * Not cancelable and not persistent. Status, timestamp and clip owner can be set only from inside this class.
 */
abstract class StatusEvent protected constructor() : Event(0L, "", false, false) {
    var status: Int = 0
        private set
    var timestamp: Long = 0L
        private set
    var clipOwnerId: Long = 0L
        private set

    abstract val payload: AdEventType
}
