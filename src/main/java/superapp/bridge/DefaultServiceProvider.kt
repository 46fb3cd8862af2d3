/*
 * Supplies a ServiceProvider whose service ignores every reset and item-change notification.
 */
package superapp.bridge

class DefaultServiceProvider : ServiceProvider {

    override val service: ServiceListener = DefaultServiceB()

    private val callbacks: ServiceCallbacks = DefaultServiceA()

    private class DefaultServiceA : ServiceCallbacks {
        // no op
    }

    /**
     * Both overrides return Unit at once, discarding the old and new item lists.
     */
    private class DefaultServiceB : ServiceListener {

        override fun onReset() = Unit

        override fun onItemsChanged(
            oldItems: List<Int>,
            newItems: List<Int>
        ) = Unit
    }
}
