/*
 * Holds whether the X-Owner header is on and which owner id it carries; it is off by default.
 */
package xowner

/**
 * Whether requests carry the "X-Owner" header, and with which owner id.
 */
class XOwnerConfig(private val enabled: Boolean = false, private val ownerId: String = "") {
    fun isEnabled(): Boolean = enabled
    fun ownerId(): String = ownerId
}
