/*
 * Groups two stats enums, each holding only UNKNOWN.
 */
package app.auth2

/**
 * The stats names of the auth screens and of where a password sign-in started.
 */
object AuthStats {

    enum class Screen { UNKNOWN }

    enum class Source { UNKNOWN }
}
