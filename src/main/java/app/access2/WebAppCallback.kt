package app.access2

import app.jsbridge.JsInterface
import java.util.function.Supplier

/**
 * This binds the generic callback to the page's JavaScript interface.
 */
interface WebAppCallback: Supplier<JsInterface>
