package app.auth2

/**
 * What runs the screens of one auth session (the auth flow routers).
 */
interface AuthSessionManager
