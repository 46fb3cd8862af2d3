/*
 * Shows a dialog with the URL as its title and two choices: open, which calls back to the caller,
 * and copy, which puts the URL on the clipboard and shows a toast.
 */
package ui

import android.content.Context
import android.text.ClipboardManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.R

object LinkActionDialog {

    fun show2(ctx: Context, url: String?, openListener: () -> Unit) {
        // Labels and action keys are added in matching order, so the tapped index i selects
        // actions[i]; any new item must go into both lists at the same position.
        val items: MutableList<CharSequence> = ArrayList()
        val actions = ArrayList<String>()
        items.add(ctx.getString(R.string.link_open))
        actions.add("open")
        items.add(ctx.getString(R.string.link_copy))
        actions.add("copy")
        AlertDialog.Builder(ctx)
                .setTitle(url)
                .setItems(items.toTypedArray<CharSequence>()) { _, i ->
                    val action = actions[i]
                    when (action) {
                        "copy" -> {
                            // The system returns android.content.ClipboardManager, which extends
                            // the android.text class used in this cast, so setting text stores the
                            // URL as a plain text clip.
                            val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            cm.text = url
                            Toast.makeText(ctx, R.string.link_copied, Toast.LENGTH_SHORT).show()
                        }
                        "open" -> openListener()
                    }
                }
                .show()
    }
}
