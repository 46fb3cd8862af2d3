package app.jsbridge

/**
 * An object exposed to the page's scripts as the global [name].
 */
class JsInterface(private val name: String, private val instance: Any) {

    fun name(): String = name

    fun instance(): Any = instance
}
