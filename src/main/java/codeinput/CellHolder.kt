/*
 * Turns an EditText into one digit cell and reports its edits to the CodeInput by adapter
 * position. Edits the user types reach onDigitEntered. Writes through setText are muted by the
 * settingText flag, so the owner can fill or clear cells without hearing its own writes. The error
 * state swaps the background and later restores the one the field started with.
 */
package codeinput

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import res.R

/**
 * One cell of a [CodeInput]: a one-digit field that reports what is typed into it.
 */
class CellHolder(private val editText: EditText, private val codeInput: CodeInput) :
    RecyclerView.ViewHolder(editText) {

    /**
     * Captured before any error background is set, so setErrorState(false) can put it back.
     */
    private val normalBackground: Drawable? = editText.background
    private var settingText = false

    init {
        editText.gravity = Gravity.CENTER
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // The length filter caps the field at one character. Together with select-all on focus,
        // typing into a filled cell replaces its digit.
        editText.filters = arrayOf(InputFilter.LengthFilter(1))
        editText.setSelectAllOnFocus(true)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                // NO_POSITION means the holder is not bound at that moment, so no index could be
                // reported.
                if (!settingText && bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    // The owner receives an empty string when the cell is cleared.
                    codeInput.onDigitEntered(s.toString(), bindingAdapterPosition)
                }
            }
        })
    }

    fun requestFocus() {
        editText.requestFocus()
    }

    fun setErrorState(isError: Boolean) {
        if (isError) {
            editText.setBackgroundResource(R.drawable.incorrect_field_background)
        } else {
            editText.background = normalBackground
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        editText.isEnabled = isEnabled
    }

    /**
     * Shows [text] without reporting it as typed.
     */
    fun setText(text: String) {
        // The flag brackets setText because the watcher fires synchronously inside it. The length
        // filter also applies here, so longer text is cut to one character.
        settingText = true
        editText.setText(text)
        settingText = false
    }
}
