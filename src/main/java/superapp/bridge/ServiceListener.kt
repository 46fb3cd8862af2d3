/*
 * onItemsChanged receives both lists, so a listener can compare them.
 */
package superapp.bridge

/**
 * Told when the list of ad services changes.
 */
interface ServiceListener {
    fun onReset()

    fun onItemsChanged(oldItems: List<Int>, newItems: List<Int>)
}
