/*
 * One switch the host implements; the kit reads it through isEnabled.
 */
package superapp.bridge

/**
 * Whether the host's web view setting is on.
 */
interface WebViewConfig {
    fun isEnabled(): Boolean
}
