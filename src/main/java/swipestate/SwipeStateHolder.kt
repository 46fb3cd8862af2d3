/*
 * moveTo sets any state, runInState runs work only in the current state, and submit refuses to
 * change state while SwipingState holds.
 */
package swipestate

/**
 * The state of a swipe gesture on one view: settled until a swipe takes over, swiping until its
 * animation ends. Work submitted for another state runs only while no swipe is running.
 */
open class SwipeStateHolder {

    var state: Any = SettledState
        private set

    fun moveTo(newState: Any) {
        state = newState
    }

    fun runInState(expected: Any, block: () -> Unit) {
        if (state == expected) block()
    }

    fun submit(newState: Any, block: () -> Unit) {
        // While a swipe runs, both the state change and the block are dropped, not queued.
        if (state == SwipingState) return
        state = newState
        block()
    }
}

/** No swipe is running. */
object SettledState

/** A swipe owns the view until its animation ends. */
object SwipingState
