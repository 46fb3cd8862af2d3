package app.auth2

/**
 * Результат обработки действий при авторизации
 */
sealed class AuthOutcome {

    /**
     * Empty is a singleton, so it can be matched with == or is.
     */
    object Empty : AuthOutcome()

    class Message2(private val message: String?) : AuthOutcome()
}
