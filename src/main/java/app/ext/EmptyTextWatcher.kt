/*
 * Leaves onTextChanged abstract and gives empty bodies to the other two TextWatcher callbacks.
 */
package app.ext

import android.text.Editable
import android.text.TextWatcher

abstract class EmptyTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }
}
