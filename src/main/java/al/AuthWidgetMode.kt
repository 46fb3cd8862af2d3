/*
 * A two-way switch that the auth flow reads to decide where password steps go.
 */
package al

/**
 * Whether password steps go to the OAuth widget (VkAuthRouter); NONE keeps them in the kit.
 */
enum class AuthWidgetMode {
    NONE,
    OAUTH
}
