/*
 * Holds one process-wide ValueRelay typed to Message2, so any Request or Event subclass can go
 * through it.
 */
package app.browser

import app.valvato.ValueRelay

/**
 * Requests registry
 */
object RequestRegistry {

    val registry = ValueRelay<Message2>()
}
