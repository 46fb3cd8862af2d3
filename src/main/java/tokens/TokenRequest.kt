package tokens

/**
 * A token request of the mini-app page, handed to the browser view.
 */
class TokenRequest
