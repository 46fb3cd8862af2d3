package oauth

/**
 * The outside sign-in services under the name the secondary-auth buttons use.
 */
typealias AuthService = OAuthService
