/*
 * Wraps one template string read from the "user_visible_auth" JSON key; equality, hashing and the
 * text form all depend on that single field.
 */
package auth

import org.json.JSONException
import org.json.JSONObject

/**
 * модель удалённых настроек авторизации
 */
class ConnectRemoteConfig(
    /** шаблон ссылки для внешней авторизации */
    val externalAuthUrlTemplate: String
) {

    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is ConnectRemoteConfig) return false

        return when {
            externalAuthUrlTemplate != other.externalAuthUrlTemplate -> false
            else -> true
        }
    }

    /**
     * Delegating to the string's hash keeps hashCode consistent with equals.
     */
    override fun hashCode() = externalAuthUrlTemplate.hashCode()

    override fun toString() = "VkConnectRemoteConfig(externalAuthUrlTemplate=$externalAuthUrlTemplate)"

    companion object {

        @Throws(JSONException::class)
        fun parse(json: JSONObject): ConnectRemoteConfig {
            // getString throws JSONException when the key is absent, so parse never produces a
            // config without a template.
            val userVisibleAuth = json.getString("user_visible_auth")
            return ConnectRemoteConfig(userVisibleAuth)
        }
    }
}
