/*
 * Defines a leveled logging contract whose minimum level is supplied lazily.
 */
package app.logging



interface Logger {

    enum class LogLevel(internal val value: Int) { VERBOSE(4), DEBUG(3), WARNING(2), ERROR(1), NONE(0) }

    fun log(level: LogLevel, message: String? = null, throwable: Throwable? = null)

    val logLevel: Lazy<LogLevel>
}
