package app.superapp.browser

import cy.a_2

/**
 * Emits Unit through the given emitter each time it is run.
 */
internal class EmitUnitAction(
        private val emitter: a_2<Unit>
) : () -> Unit {

    override fun invoke() {
        emitter.c(Unit)
    }

}
