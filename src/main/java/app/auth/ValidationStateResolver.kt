/*
 * Picks the CodeState a code-entry screen starts in from a VerificationInfo, stamping it with the
 * current time and the info's timeout. SMS maps to a retry state, IVR to a wait state, and call
 * reset to a limit state that also carries the code length and attempts.
 */
package app.auth

import app.verify.CodeState
import auth.VerificationInfo
import auth.VerificationInfo.ValidationType

object ValidationStateResolver {
    /**
     * The default fallback is built at call time, so it is a retry state started now with no
     * timeout from the info; a null info or any other validation type returns it.
     */
    fun resolveState(
        info: VerificationInfo?,
        fallback: CodeState = CodeState.RetryState(System.currentTimeMillis())
    ): CodeState {
        if (info == null) {
            return fallback
        }

        val now = System.currentTimeMillis()
        val timeoutMillis = info.timeoutMillis
        return when (info.validationType) {
            ValidationType.VALIDATION_TYPE_SMS -> CodeState.RetryState(
                startTime = now,
                timeoutMillis = timeoutMillis
            )

            ValidationType.VALIDATION_TYPE_IVR -> CodeState.WaitState(
                startTime = now,
                timeoutMillis = timeoutMillis
            )

            ValidationType.VALIDATION_TYPE_CALL_RESET -> CodeState.LimitState(
                startTime = now,
                timeoutMillis = timeoutMillis,
                digits = info.codeLength,
                attempts = info.attempts
            )

            else -> fallback
        }
    }
}
