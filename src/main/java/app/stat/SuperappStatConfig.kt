/*
 * Identifiers copied into session stat events, plus a user id supplier.
 */
package app.stat

data class SuperappStatConfig(
    val sakVersion: String,
    val packageName: String,
    val appId: Int,
    val deviceId: String,
    val userIdProvider: () -> Long,
)
