package app.access2

import jsbridge.JsInterface
import java.util.function.Supplier

/**
 * This binds the generic callback to the page's JavaScript interface.
 */
interface WebAppCallback: Supplier<JsInterface>
