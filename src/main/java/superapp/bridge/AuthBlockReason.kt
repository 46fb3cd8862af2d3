/*
 * Enumerates the reasons passed to logout, which the default auth bridge forwards to
 * AccountManager.
 */
package superapp.bridge

enum class AuthBlockReason {
    VK_UI,
    USER,
    USER_BANNED,
    USER_DEACTIVATED,
    AT_EXPIRED,
    PHONE_VALIDATION_DECLINED
}
