/*
 * Subclasses override handleBackPressed to consume back presses. stateBinder is a plain nullable
 * slot with no lifecycle handling of its own.
 */
package base

import androidx.fragment.app.Fragment

/**
 * A screen whose host activity offers it the back press first; [P] is the type of the presenter
 * the screen keeps in [stateBinder].
 */
abstract class BackHandlingFragment<P> : Fragment() {

    var stateBinder: P? = null

    /** True when the screen took the back press itself. */
    open fun handleBackPressed(): Boolean = false
}
