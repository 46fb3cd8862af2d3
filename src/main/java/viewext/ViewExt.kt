/*
 * Both helpers return null when no view has the id, and then no listener is set.
 */
package viewext

import android.view.View

fun <T : View> View.findView(id: Int): T? = findViewById(id)

/** Finds the view [id] and makes a tap on it call [onClick]. */
fun View.findViewWithClick(id: Int, onClick: (View) -> Unit): View? =
    findViewById<View>(id)?.apply { setOnClickListener(onClick) }
