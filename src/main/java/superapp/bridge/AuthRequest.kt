/*
 * Open so that other request kinds can subclass it; Empty carries nothing.
 */
package superapp.bridge

/**
 * What an auth data request asks the auth bridge for; Empty asks for the signed-in user's data.
 */
open class AuthRequest {
    object Empty : AuthRequest()
}
