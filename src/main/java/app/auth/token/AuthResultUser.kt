/*
 * Outcome from AccountManager auth results, holding the signed-in user's id and token.
 */
package app.auth.token

import com.vk.dto.common.id.UserId

class AuthResultUser(val userId: UserId, val newToken: String) : AuthResult()
