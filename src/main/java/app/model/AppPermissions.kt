/*
 * Builds a permission summary from JSON. Scope objects become AppScope entries, the string
 * permission list is copied, and the terms and privacy policy links are read as plain strings.
 */
package app.model

import app.ext.toStringList
import auth.AppScope
import org.json.JSONObject

data class AppPermissions(
        val vkConnectPermissions: List<AppScope>?,
        val grantedPermissions: List<String>,
        val termsLink: String?,
        val privacyPolicyLink: String?
) {

    companion object {

        fun parse(json: JSONObject): AppPermissions {
            // Array entries that are not JSON objects produce null and are dropped by
            // filterNotNull. A missing array leaves this field null rather than empty.
            val vkConnectPermissions = json.optJSONArray("vk_connect_permissions")?.let {
                Array(it.length()) { i ->
                    it.optJSONObject(i)?.let { AppScope.parse(it) }
                }.filterNotNull()
            }

            val grantedPermissions = json.optJSONArray("permissions")?.toStringList() ?: listOf()

            // optString returns an empty string, not null, when the key is absent, so parse never
            // leaves either link null.
            val termsLink = json.optString("terms")
            val privacyPolicyLink = json.optString("privacy_policy")

            return AppPermissions(
                    vkConnectPermissions = vkConnectPermissions,
                    grantedPermissions = grantedPermissions,
                    termsLink = termsLink,
                    privacyPolicyLink = privacyPolicyLink
            )
        }
    }
}
