/*
 * A Description that carries only an ErrorType.
 */
package app.browser

class TypedDescription(val type: ErrorType) : Description()
