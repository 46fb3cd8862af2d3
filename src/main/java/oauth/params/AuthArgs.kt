/*
 * Bundles the inputs of one token request: AuthorizeRequest sends blank as redirect_uri, leaves
 * group_ids out when groupId is null, and adds proceed only when it is true.
 */
package oauth.params

/**
 * What a mini-app's token request sends to the OAuth host's /authorize: the user's token and
 * secret, the app, its scopes, the redirect and referrer, the community (for a community token)
 * and whether the user already agreed.
 */
data class AuthArgs(
    val token: String,
    val secret: String?,
    val appId: Long,
    val scopes: String,
    val blank: String,
    val referrer: String,
    val groupId: Long?,
    val proceed: Boolean
) {
    companion object {
        /**
         * Passes every argument to the constructor unchanged and in order.
         */
        fun create(
            token: String,
            secret: String?,
            appId: Long,
            scopes: String,
            blank: String,
            referrer: String,
            groupId: Long?,
            proceed: Boolean
        ): AuthArgs = AuthArgs(token, secret, appId, scopes, blank, referrer, groupId, proceed)
    }
}
