package superapp.bridge

/**
 * Web view config flag; it defaults to disabled. It is also the kit's default UI factory (Sdk.BridgesCore),
 * whose members all have defaults.
 */
class WebViewSettings(
    private val enabled: Boolean = false
) : WebViewConfig, UiFactory {

    override fun isEnabled() = run {
        enabled
    }
}
