/*
 * Every field is required, so each step event carries the full identity set; Type lists the steps
 * from kit initialisation to session completion.
 */
package statmodel

/**
 * The SDK session step reported by the session statistics, with what identifies the host app,
 * the device and the user at that moment.
 */
data class NewFlowAction(
    val step: Type,
    val sakVersion: String,
    val packageName: String,
    val appId: Int,
    val isFirstSession: Boolean,
    val userId: Long,
    val deviceId: String,
) {
    enum class Type {
        INIT_SAK,
        START_SESSION,
        COMPLETE_SESSION,
    }
}
