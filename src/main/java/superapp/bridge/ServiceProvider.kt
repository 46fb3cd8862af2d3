/*
 * Exposes the single listener that receives reset and item-change notifications.
 */
package superapp.bridge

interface ServiceProvider {
    val service: ServiceListener
}
