/*
 * Shows and hides the soft keyboard through InputMethodManager. When no context is given, it falls
 * back to the application context stored by initContext.
 */
package device

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard.
 */
object KeyboardUtils {

    private var appContext: Context? = null

    @JvmStatic
    fun initContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /**
     * A null context uses appContext. Before initContext runs, that is null too, and the call does
     * nothing.
     */
    private fun inputMethodManager(context: Context?): InputMethodManager? =
        (context ?: appContext)?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    @JvmStatic
    fun showKeyboard(view: View) {
        // The view takes focus first, since showSoftInput targets the view that has focus.
        view.requestFocus()
        inputMethodManager(view.context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hide(activity: Activity?) {
        // Falls back to the decor view when nothing has focus; with a null activity it returns at
        // once.
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        inputMethodManager(activity)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
