/*
 * Wraps the receiver's loadData as a Function0; invoke and invokeLoadData both call it.
 */
package app.superapp.browser

class LoadDataRef(private val receiver: CatalogBanner) : Function0<Unit> {

    override fun invoke() {
        invokeLoadData()
    }

    fun invokeLoadData() {
        receiver.loadData()
    }
}
