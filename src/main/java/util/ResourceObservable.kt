/*
 * Holds only the Observer interface; implementations react in onResourcesChanged.
 */
package util

/**
 * Change of the resources the kit's views are drawn with (its theme); observers register through
 * ContextResourceUtils.
 */
object ResourceObservable {

    interface Observer {
        fun onResourcesChanged()
    }
}
