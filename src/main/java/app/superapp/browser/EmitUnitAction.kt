/*
 * Adapts a Unit subject to a no-argument function; each call pushes Unit into it.
 */
package app.superapp.browser

import io.reactivex.rxjava3.subjects.Subject

internal class EmitUnitAction(
        private val emitter: Subject<Unit>
) : () -> Unit {

    override fun invoke() {
        emitter.onNext(Unit)
    }

}
