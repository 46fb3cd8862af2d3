/*
 * Callback that ignores the list's contents and only notifies the owner of an update.
 */
package app.access

internal class ListUpdateAction(private val owner: UpdateFeature) :
    (List<*>) -> Unit {
    override fun invoke(updates: List<*>) {
        owner.onListUpdated()
    }
}
