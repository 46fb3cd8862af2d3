/*
 * Switches a code input between a plain EditText and a VkCheckEditText, keeping one visible and
 * routing reads, writes and the keyboard to it. Watchers, the enabled state and the merged change
 * stream cover both fields, so listeners survive a switch. The plain field counts as shown until
 * setActive(true) is called.
 */
package app.verification

import android.text.TextWatcher
import android.widget.EditText
import app.ext.hide
import app.ext.show
import app.ext.asBindable
import device.KeyboardUtils
import app.valvato.TextChangeEvent
import app.text.textString
import com.vk.auth.verification.base.ui.VkCheckEditText
import io.reactivex.rxjava3.core.Observable

class CodeInputSwitcher(
    private val oldEditText: EditText,
    private val newEditText: VkCheckEditText,
) {
    private var showingNew = false

    val isShowingNew
        get() = showingNew

    fun addTextWatcher(textWatcher: TextWatcher) {
        oldEditText.addTextChangedListener(textWatcher)
        newEditText.addTextWatcher(textWatcher)
    }

    fun setActive(active: Boolean, digits: Int = 0) {
        // Repeating the current state returns early without applying digits.
        if (active == showingNew) return
        showingNew = active
        if (active) {
            oldEditText.hide()
            newEditText.show()
        } else {
            newEditText.hide()
            oldEditText.show()
        }

        // This runs on both branches, so setActive(false) without a digits argument sets 0.
        newEditText.setDigitsNumber(digits)
    }

    fun getCode(): String = if (showingNew) newEditText.getText() else oldEditText.textString()

    fun textChanges(): Observable<TextChangeEvent> {
        return Observable.merge(oldEditText.asBindable(), newEditText.textChanges())
    }

    fun removeTextWatcher(textWatcher: TextWatcher) {
        oldEditText.removeTextChangedListener(textWatcher)
        newEditText.removeTextWatcher(textWatcher)
    }

    fun setCode(code: String) {
        if (showingNew) {
            newEditText.setText(code)
            newEditText.setSelection(code.length)
        } else {
            oldEditText.setText(code)
            oldEditText.setSelection(code.length)
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        oldEditText.isEnabled = isEnabled
        newEditText.setIsEnabled(isEnabled)
    }

    /**
     * Only the new field shows the error, and the plain field is left unchanged.
     */
    fun setError(errorText: String) {
        newEditText.setErrorText(errorText)
    }

    fun showKeyboard() {
        val view = if (showingNew) newEditText else oldEditText
        KeyboardUtils.showKeyboard(view)
    }
}
