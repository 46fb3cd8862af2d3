package app.auth

import api.ApiException2

/**
 * Утилиты для обработки ошибок API
 *
 * Содержит вспомогательные функции для проверки и классификации ошибок.
 */

/**
 * Проверяет, является ли ошибка [ApiException2] с сетевым кодом ошибки
 */
fun Throwable.isApiNetworkError(): Boolean {
    // Any other throwable, including a plain IOException, yields false here; only the code of an
    // ApiException2 is checked.
    return when (this) {
        is ApiException2 -> hasNetworkErrorCode()
        else -> false
    }
}

/**
 * Проверяет, содержит ли ApiException сетевой код ошибки
 *
 * @return true, если код ошибки 103, 1112 или 9
 */
fun ApiException2.hasNetworkErrorCode(): Boolean {
    return code == 103 ||
           code == 1112 ||
           code == 9
}

/**
 * The checks above as functions of one object, the form some callers use.
 */
object ApiErrorUtils {
    fun hasNetworkErrorCode(error: ApiException2): Boolean = error.hasNetworkErrorCode()
}
