package oauth.model

/**
 * The token that the OAuth host's /authorize grants a mini-app.
 */
data class AppInfoResult(val accessToken: String)
