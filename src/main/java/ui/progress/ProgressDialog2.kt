/*
 * Minimal progress dialog contract. NO_OP is an implementation that does nothing, usable wherever
 * no dialog should appear.
 */
package ui.progress

interface ProgressDialog2 {
    fun show()
    fun setOnCancelListener(listener: (ProgressDialog2) -> Unit)
    fun dismiss()

    companion object {
        val NO_OP = object : ProgressDialog2 {
            override fun show() {}

            override fun setOnCancelListener(listener: (ProgressDialog2) -> Unit) {}

            override fun dismiss() {}
        }
    }
}
