/*
 * The two result variants that ShareController reads from the relay.
 */
package app.share.superapp

sealed class ShareResult {
    class ShareResultSuccess : ShareResult()
    class ShareResultError : ShareResult()
}
