/*
 * Caches the result of findViewById per id for the current row view, including ids that were not
 * found.
 */
package adapters

import android.util.SparseArray
import android.view.View

/**
 * The views of one ItemAdapter row: the row view and the child views looked up in it, each looked
 * up once.
 */
open class ItemHolder {

    lateinit var view: View
        private set

    private val found = SparseArray<View?>()

    fun setView(view: View) {
        this.view = view
        // Clearing the cache keeps lookups from returning the previous view's children.
        found.clear()
    }

    fun findView(id: Int): View? {
        if (found.indexOfKey(id) < 0) found.put(id, view.findViewById(id))
        return found.get(id)
    }
}
