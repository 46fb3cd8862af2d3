/*
 * Clears the code field when the code state changes and sets how many digit cells it shows. The
 * first call never clears. Later calls clear the code and show the keyboard on any change, checked
 * with !=, to a non-resend state.
 */
package auth.code.ui

import app.verification.CodeInputSwitcher
import app.verify.CodeState

internal class CodeInputStateController(
    private val editTextDelegate: CodeInputSwitcher
) {
    private var lastCodeState: CodeState? = null

    fun setCodeState(codeState: CodeState, digits: Int = 0) {
        if (lastCodeState != null) {
            if (lastCodeState != codeState && codeState !is CodeState.ResendState) {
                editTextDelegate.setCode("")
                editTextDelegate.showKeyboard()
            }
        }
        lastCodeState = codeState
        // Resend is remembered so the next state is compared against it, but the field layout
        // stays as it was.
        if (codeState is CodeState.ResendState) return
        // A known code length shows that many digit cells, else the plain field.
        editTextDelegate.setActive(digits > 0, digits)
    }
}
