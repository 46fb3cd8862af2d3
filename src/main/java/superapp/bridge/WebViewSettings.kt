package superapp.bridge

/**
 * Web view config flag; it defaults to disabled.
 */
class WebViewSettings(
    private val enabled: Boolean = false
) : WebViewConfig {

    override fun isEnabled() = run {
        enabled
    }
}
