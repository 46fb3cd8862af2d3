/*
 * Lets the bridge answer any request's failure in one generic way: the event supplies its method
 * and turns a ClientError into its Failed payload.
 */
package app.access2

import error.ClientError

/**
 * A page request that answers with a Result or Failed event: the method it belongs to, and the
 * Failed payload (serialized to JSON) for a client error.
 */
interface AdEvent {
    fun method(): WebAppMethod

    fun toError(clientError: ClientError): Any
}

/** AdEvent, as the allow-messages feature names it. */
typealias MethodErrorFactory = AdEvent
