package on

import swipestate.SettledState
import swipestate.SwipeStateHolder
import swipestate.SwipingState

/** The gate a dismiss takes: held from the start of the dismiss until its animation settles. */
enum class GateKeys { ACTIVE }

/** A drag step of the swiped view. */
enum class MoveKeys { MOVE }

/** The slide back to the resting position. */
enum class ResetKeys { RESET }

/**
 * Takes the gate if the holder is settled (no other dismiss running): the holder moves to the
 * swiping state and true is returned.
 */
fun SwipeStateHolder.tryAcquire(key: GateKeys): Boolean {
    var acquired = false
    runInState(SettledState) {
        moveTo(SwipingState)
        acquired = true
    }
    return acquired
}

/** Runs a drag step only while no dismiss holds the gate. */
fun SwipeStateHolder.submit(key: MoveKeys, action: () -> Unit) = runInState(SettledState, action)

/** Slides back only while no dismiss holds the gate. */
fun SwipeStateHolder.submit(key: ResetKeys, action: () -> Unit) = runInState(SettledState, action)
