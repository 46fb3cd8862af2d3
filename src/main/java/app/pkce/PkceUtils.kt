/*
 * Produces PKCE verifier and challenge pairs. A random 32-byte verifier is encoded as unpadded
 * URL-safe Base64. Its SHA-256 digest, encoded the same way, becomes the challenge.
 */
package app.pkce

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

object PkceUtils {

    /**
     * Builds a URL-safe, unpadded Base64 code verifier from 32 random bytes.
     */
    fun generateCodeVerifier(entropySource: SecureRandom): String {
        // Thirty-two bytes encode to 43 characters once padding is dropped, since 256 bits divided
        // by 6 bits gives 42.7, rounded up.
        val raw = ByteArray(32)
        entropySource.nextBytes(raw)
        return Base64.encodeToString(raw, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    }

    fun deriveCodeChallenge(codeVerifier: String): String {
        try {
            val hash = MessageDigest.getInstance("SHA-256")
            // The verifier is Base64url text, which is pure ASCII, so ISO_8859_1 maps each
            // character to exactly one byte.
            hash.update(codeVerifier.toByteArray(Charset.forName("ISO_8859_1")))
            return Base64.encodeToString(hash.digest(), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        } catch (ex: NoSuchAlgorithmException) {
            // without SHA-256 the verifier itself is used as the challenge
        } catch (ex: UnsupportedEncodingException) {
            throw IllegalStateException("ISO_8859_1 encoding not supported", ex)
        }
        return codeVerifier
    }
}
