/*
 * Sealed root type for Request and Event, the two branches of messages that RequestRegistry
 * carries.
 */
package app.browser

sealed class Message2
