/*
 * Lists auth flow kinds; AnalyticsParams reports the chosen one's value string as flow_type.
 */
package app.auth3

enum class AuthFlowType(val value: String) {
    AUTH_LK(
        value = "auth_lk"
    ),

    AUTH_SUB_APP(
        value = "auth_subapp"
    ),

    AUTH_WITHOUT_PASSWORD(
        value = "auth_without_password"
    ),

    AUTH_OLD(
        value = "auth_old"
    )
}
