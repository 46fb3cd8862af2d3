/*
 * Declares an implementation of EmptyApi2, with no members to override.
 */
package api

class DefaultEmptyApi : EmptyApi2 {
}
