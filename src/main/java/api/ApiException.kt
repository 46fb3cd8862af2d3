package api

/**
 * A failed server call.
 */
open class ApiException(message: String?) : Exception(message) {

    /**
     * Whether the failed call ends the flow it belongs to.
     */
    open val isFinishing: Boolean
        get() = true
}
