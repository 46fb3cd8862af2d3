package app.auth2

/**
 * The outside sign-in providers' data that the auth model offers (AuthView.getSocialAuthProvidersData).
 */
interface NativeAuth
