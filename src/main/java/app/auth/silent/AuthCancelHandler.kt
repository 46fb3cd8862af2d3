/*
 * Reports a handled failure to the controller's callback when AuthLauncher signals an error.
 */
package app.auth.silent

internal class AuthCancelHandler(private val owner: JalsaVelController) : () -> Unit {
    override fun invoke() {
        owner.callback.onFailureHandled()
    }
}
