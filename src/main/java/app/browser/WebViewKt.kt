/*
 * WebView helpers: one registers a JsInterface under its own name, the other runs a script and, if
 * evaluateJavascript throws, retries by loading it as a javascript: URL.
 */
package app.browser

import android.annotation.SuppressLint
import android.webkit.WebView
import jsbridge.JsInterface

@SuppressLint("AddJavascriptInterface")
fun WebView.addJsInterface(jsInterface: JsInterface) {
    addJavascriptInterface(jsInterface.instance(), jsInterface.name())
}

fun WebView.runJavascript(js: String) {
    try {
        evaluateJavascript(js, null)
    } catch (e: Exception) {
        loadUrl("javascript:$js")
    }
}
