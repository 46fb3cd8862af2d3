package app.auth

import app.verify.CodeState
import app.phone.verification.VerificationInfo
import auth.VerificationInfo.ValidationType

object ValidationStateResolver {
    fun resolveState(
        info: VerificationInfo?,
        fallback: CodeState = CodeState.RetryState(System.currentTimeMillis())
    ): CodeState {
        if (info == null) {
            return fallback
        }

        // Each state's send time is the moment of resolution, not the actual send time.
        val now = System.currentTimeMillis()
        val timeoutMillis = info.getTimeoutMillis()
        return when (info.getValidationType()) {
            ValidationType.VALIDATION_TYPE_SMS -> CodeState.RetryState(
                lastSendTime = now,
                timeout = timeoutMillis
            )

            ValidationType.VALIDATION_TYPE_IVR -> CodeState.WaitState(
                lastSendTime = now,
                timeout = timeoutMillis
            )

            ValidationType.VALIDATION_TYPE_CALL_RESET -> CodeState.LimitState(
                lastSendTime = now,
                timeout = timeoutMillis,
                attemts = info.getAttempts()
            )

            else -> fallback
        }
    }
}
