package app.access2

import app.zalnotix.AdLoadCallback
import app.zalnotix.WebAppMethod
import error.ClientError

/** A typed bridge method (app.zalnotix) and how its failed event is made from a client error. */
interface AdEvent {
    fun method(): WebAppMethod

    fun toError(clientError: ClientError): AdLoadCallback
}
