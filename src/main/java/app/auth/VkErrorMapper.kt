package app.auth

import android.content.Context
import java.io.IOException
import api.ApiException2

/**
 * Маппер ошибок VK SDK для UI
 *
 * Преобразует Throwable ошибки в читаемые сообщения для пользователя.
 *
 * **Правила обработки**:
 * 1. Сетевые ошибки (IOException или ApiException2 с кодом -1) → `vk_auth_load_network_error`
 * 2. ApiException2 → текст ошибки с кодом; при пустом тексте — `vk_auth_wrong_code` (код 14)
 *    или `vk_auth_unknown_api_error`
 * 3. Прочие исключения → `nk_unknown_error` с именем класса и сообщением
 *
 * **Пример использования**:
 * ```kotlin
 * val vkError = VkErrorMapper.toVkError(context, exception)
 * if (vkError.isToast) {
 *     showToast(vkError.text)
 * } else {
 *     showError(vkError.text)
 * }
 * ```
 */
object VkErrorMapper {

    /**
     * Результат маппинга VK ошибки
     *
     * @param text Текст сообщения для пользователя
     * @param isToast true для показа через Toast, false для TextInputLayout.error
     * @param isUnknown true, если ошибка неизвестного типа
     */
    data class VkError(
        val text: String,
        val isToast: Boolean,
        private val isUnknown: Boolean,
    )

    /**
     * Маппит Throwable ошибку в читаемое сообщение для UI.
     *
     * @param context Контекст для получения строк
     * @param error Throwable ошибка для обработки
     * @return VkError результат маппинга
     */
    fun toVkError(context: Context, error: Throwable): VkError {
        /**
         * Network failures are checked first, so an ApiException2 with code -1 never reaches the
         * API-error branch.
         */
        val isNetwork = isNetworkFailure(error)
        if (isNetwork) {
            val text = context.getString(cs.nk.R.string.vk_auth_load_network_error)
            return VkError(text, isToast = true, isUnknown = false)
        }

        if (error is ApiException2) {
            val rawText = error.errorMsg.orEmpty()
            var isToast = false
            var isUnknown = false
            // Localized text takes priority even over a non-blank errorMsg; the wrong-code and
            // unknown flags apply only when the raw text is blank.
            val baseText = if (error.isLocalized) {
                error.localizedText
            } else if (rawText.isBlank()) {
                if (error.code == 14) {
                    isToast = true
                    context.getString(cs.nk.R.string.vk_auth_wrong_code)
                } else {
                    isUnknown = true
                    context.getString(cs.nk.R.string.vk_auth_unknown_api_error)
                }
            } else {
                rawText
            }
            // Every API error carries its code, e.g. a blank code-14 error becomes the wrong-code
            // text plus a dot, followed by the code suffix.
            val suffix = context.getString(cs.nk.R.string.nk_api_error, error.code.toString())
            val finalText = "${withTrailingDot(baseText)} $suffix"
            return VkError(finalText, isToast, isUnknown)
        }

        // A sign-in the auth server refused has the kit's own text: a wrong password, else a refused token.
        if (error is autherrors.WrongPasswordException) {
            val text = context.getString(if (error.passwordSent) cs.nk.R.string.ask_password_wrong_pass else cs.nk.R.string.vk_silent_status_error)
            return VkError(text, isToast = false, isUnknown = false)
        }

        /**
         * A null message shows as "null" here, e.g. "IllegalStateException (null)".
         */
        val details = "${error.javaClass.simpleName} (${error.message})"
        val finalText = context.getString(cs.nk.R.string.nk_unknown_error, details)
        return VkError(finalText, isToast = false, isUnknown = true)
    }

    fun isNetworkFailure(error: Throwable?): Boolean {
        if (error is IOException) return true
        return error is ApiException2 && error.code == -1
    }

    /**
     * Appends a dot only when missing, so "Bad code" becomes "Bad code." and "Done." stays the
     * same.
     */
    private fun withTrailingDot(text: String): String =
        if (text.endsWith('.')) text else "$text."
}
