/*
 * Declares a memberless interface, implemented by DefaultEmptyApi with no overrides.
 */
package api

interface EmptyApi2 {
}
