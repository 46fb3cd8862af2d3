/*
 * Pairs a script-facing object with the global name it is registered under.
 */
package jsbridge

/**
 * An object handed to page scripts, and the global name they reach it under
 * (WebView.addJsInterface).
 */
class JsInterface(private val name: String, private val instance: Any) {

    fun name(): String = name

    fun instance(): Any = instance
}
