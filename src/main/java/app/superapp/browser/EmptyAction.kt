package app.superapp.browser

/**
 * A no-op Function0 singleton: invoking it does nothing and returns Unit.
 */
object EmptyAction : Function0<Unit> {
    override fun invoke() {}
}
