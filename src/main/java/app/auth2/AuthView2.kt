/*
 * Router that learns when auth is ready and shows content for tokens.
 */
package app.auth2

import app.auth.token.TokenData

interface AuthView2 : AuthFlowRouter {

    fun onAuthReady()
    fun showContent(tokenData: TokenData)
}
