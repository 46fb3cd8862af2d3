/*
 * An IllegalStateException subtype that is built from a message alone.
 */
package app.exception

class InvalidStateException(message: String) : IllegalStateException(message)
