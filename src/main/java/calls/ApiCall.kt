/*
 * Base class for synchronous server calls.
 */
package calls

import app.core.AppContext

/**
 * One call to the server, run on the calling thread by execute(manager). A call either overrides
 * execute or fills in doRequest.
 */
abstract class ApiCall<R> {

    /**
     * Subclasses that need more than one request override execute; the default just forwards to
     * doRequest.
     */
    open fun execute(manager: AppContext): R = doRequest(manager)

    protected open fun doRequest(manager: AppContext): R {
        // Reaching this line means the subclass overrode neither execute nor doRequest.
        throw UnsupportedOperationException("${javaClass.name} does not run")
    }
}
