/*
 * Sealed root of the descriptions carried by DescribedRequest; TypedDescription wraps an
 * ErrorType.
 */
package app.browser

sealed class Description
