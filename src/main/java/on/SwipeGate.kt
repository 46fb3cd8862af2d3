/*
 * Layers three keyed operations on a SwipeStateHolder: taking the dismiss gate moves it to
 * SwipingState, and the two submit overloads, chosen by key type, hand their action to runInState
 * with SettledState.
 */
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
 * Takes the gate unless another dismiss holds it (a drag or slide-back step may have left the
 * holder in its own state): the holder moves to the swiping state and true is returned.
 */
fun SwipeStateHolder.tryAcquire(key: GateKeys): Boolean {
    // Any state other than SwipingState lets the gate be taken, not only SettledState; a second
    // call before the state changes returns false.
    if (state == SwipingState) return false
    moveTo(SwipingState)
    return true
}

/** Runs a drag step only while no dismiss holds the gate. */
fun SwipeStateHolder.submit(key: MoveKeys, action: () -> Unit) = runInState(SettledState, action)

/** Slides back only while no dismiss holds the gate. */
fun SwipeStateHolder.submit(key: ResetKeys, action: () -> Unit) = runInState(SettledState, action)
