/*
 * Debounces clicks by storing the elapsed-realtime time of the last accepted click. isThrottled
 * both checks and records, tryClick applies it with the fixed window, and isLocked only checks.
 */
package device

import android.os.SystemClock

/**
 * Lets one click through per window: after a click, clicks within [windowMs] are throttled.
 */
class ClickThrottle(private val windowMs: Long) {

    /**
     * 0 means no click yet, so the first click always passes.
     */
    private var lastClick = 0L

    /** True while the window of the last click is still open. */
    fun isLocked(): Boolean =
        lastClick != 0L && SystemClock.elapsedRealtime() - lastClick < windowMs

    /** True when the last click was less than [delay] ms ago; otherwise records this click. */
    fun isThrottled(delay: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A blocked click does not move lastClick, so the window counts from the last accepted
        // click. With delay 500, clicks at 1000, 1300 and 1600 pass, block and pass.
        if (lastClick != 0L && now - lastClick < delay) return true
        lastClick = now
        return false
    }

    /** Records a click unless the window is still open; true when the click went through. */
    fun tryClick(): Boolean = !isThrottled(windowMs)
}
