/*
 * Ignores the received list and notifies the owner through onIntentsChanged.
 */
package app.access

internal class IntentsResultHandler(owner: CameraAccessFeature) : (List<Any?>) -> Unit {
    private val outer = owner

    override fun invoke(it: List<Any?>) {
        outer.onIntentsChanged()
    }
}
