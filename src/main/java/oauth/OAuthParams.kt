/*
 * Holds a client id and redirect URL pair for an OAuth service, with value equality over both
 * fields. Factory.create fills it from each service's SDK: the Mail.ru SDK singleton's own OAuth
 * params, or the OK and ESIA managers, which read from the given Context. Any service other than
 * those three makes create throw IllegalStateException through error.
 */
package oauth

import android.content.Context
import com.vk.auth.oauth.esia.VkEsiaOauthManager
import com.vk.oauth.ok.VkOkOauthManager
import ru.mail.auth.sdk.MailRuAuthSdk

class OAuthParams(
    val clientId: String,
    val redirectUrl: String
) {
    override fun equals(
        other: Any?
    ): Boolean {
        if (this === other) return true
        if (other !is OAuthParams) return false

        if (clientId != other.clientId) return false
        if (redirectUrl != other.redirectUrl) return false

        return true
    }

    /**
     * Mixes the two hashes as 31 * clientId.hashCode() + redirectUrl.hashCode(), so objects that
     * equals treats as equal get the same hash.
     */
    override fun hashCode(): Int {
        var result = clientId.hashCode()
        result = 31 * result + redirectUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "OAuthParams(" +
                "clientId=$clientId, " +
                "redirectUrl=$redirectUrl" +
                ")"
    }

    companion object Factory {
        /**
         * The result type is OAuthParams for every branch, because the else branch throws instead
         * of returning a value.
         */
        fun create(
            context: Context,
            service: OAuthService
        ) = when (service) {
            // Reads clientId and redirectUrl from two separate getInstance calls on the SDK
            // singleton.
            OAuthService.MAILRU -> OAuthParams(
                clientId = MailRuAuthSdk.getInstance().oAuthParams.clientId,
                redirectUrl = MailRuAuthSdk.getInstance().oAuthParams.redirectUrl
            )
            OAuthService.OK -> OAuthParams(
                clientId = VkOkOauthManager.getAppId(context),
                redirectUrl = VkOkOauthManager.getOkRedirectUri()
            )
            OAuthService.ESIA -> OAuthParams(
                clientId = VkEsiaOauthManager.getEsiaClientId(context),
                redirectUrl = VkEsiaOauthManager.getEsiaRedirectUrl(context)
            )
            else -> error("Unsupported service $service")
        }
    }
}
