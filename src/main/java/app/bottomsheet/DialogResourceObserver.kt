/*
 * Dismisses its dialog fragment when the resources change, if the fragment is still alive and
 * added.
 */
package app.bottomsheet

import androidx.fragment.app.DialogFragment
import util.ResourceObservable
import java.lang.ref.WeakReference

/**
 * Closes a shown dialog when the resources it was drawn with change.
 */
internal class DialogResourceObserver(fragment: DialogFragment) : ResourceObservable.Observer {

    /**
     * A weak reference keeps the observer from holding the fragment in memory after it is gone.
     */
    private val fragmentRef = WeakReference(fragment)

    override fun onResourcesChanged() {
        // Does nothing when the fragment has been collected or is not added. Allowing state loss
        // lets it dismiss even after state has been saved.
        fragmentRef.get()?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
    }
}
