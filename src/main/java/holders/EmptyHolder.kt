/*
 * Declares a stateless singleton object with no members or behavior.
 */
package holders

object EmptyHolder
