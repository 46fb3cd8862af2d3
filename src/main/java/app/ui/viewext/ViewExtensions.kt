package app.ui.viewext

import android.view.View

/**
 * Finds a child view by id and optionally sets its click listener.
 */
internal fun <T : View> View.findViewWithClick(id: Int, listener: ((View) -> Unit)? = null): T? {
    val view = findViewById<View>(id)
    // The listener is attached only when both the listener and the view exist.
    if (listener != null && view != null) {
        view.setOnClickListener(listener)
    }
    // The cast is not checked at runtime here, so a wrong T fails later where the result is used.
    @Suppress("UNCHECKED_CAST")
    return view as T?
}
