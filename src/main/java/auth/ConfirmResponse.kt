/*
 * Models the server's answer to a confirmation step of sign-in or sign-up: the session id, an
 * optional profile, how the password screen should behave, the sign-up fields and params, and the
 * next step. parse reads every field from one JSON object and turns numeric codes and strings into
 * the nested enums. The two should-methods read the password logic for the caller.
 */
package auth

import signup.SignUpField
import signup.SignUpIncompleteFields
import signup.SignUpParams
import org.json.JSONObject

data class ConfirmResponse(
    val sid: String,
    val profile: ProfileInfo?,
    val passwordScreenLogic: PasswordScreenLogic,
    val signUpFields: List<SignUpField>,
    val restrictedSubject: String,
    val hash: String?,
    val signUpParams: SignUpParams,
    val canSkipPassword: Boolean,
    val signUpIncompleteFieldsModel: SignUpIncompleteFields?,
    val nextStep: NextStep?,
) {
    /**
     * For HIDE, both this method and shouldSkipPassword return false.
     */
    fun shouldShowPasswordScreen(): Boolean {
        return passwordScreenLogic == PasswordScreenLogic.SHOW
    }

    fun shouldSkipPassword(): Boolean {
        return passwordScreenLogic == PasswordScreenLogic.SKIP
    }

    override fun toString(): String {
        return "VkAuthConfirmResponse(sid=$sid, profile=$profile, passwordScreenLogic=$passwordScreenLogic" +
                ", signUpFields=$signUpFields, restrictedSubject=$restrictedSubject, hash=$hash" +
                ", signUpParams=$signUpParams, canSkipPassword=$canSkipPassword" +
                ", signUpIncompleteFieldsModel=$signUpIncompleteFieldsModel, nextStep=$nextStep)"
    }

    enum class PasswordScreenLogic(val code: Int) {
        SHOW(0),
        HIDE(1),
        SKIP(2);

        companion object {
            /**
             * Does a linear search over the three codes; any other number throws, so parse throws
             * as well.
             */
            fun fromCode(code: Int): PasswordScreenLogic {
                values().forEach {
                    if (code == it.code) {
                        return it
                    }
                }
                throw IllegalArgumentException("Unknown value for hide_password field")
            }
        }
    }


    enum class NextStep(val step: String) {
        AUTH("auth"),
        REGISTRATION("registration"),
        SHOW_WITH_PASSWORD("show_with_password"),
        SHOW_WITHOUT_PASSWORD("show_without_password");

        companion object {
            /**
             * Unlike fromCode, this returns null for an unknown or empty step instead of throwing.
             */
            fun fromStep(step: String): NextStep? {
                for (nextStep in values()) {
                    if (nextStep.step == step) {
                        return nextStep
                    }
                }
                return null
            }
        }
    }

    companion object {
        fun parse(json: JSONObject, defaultSid: String?): ConfirmResponse {
            // Falls back to defaultSid when the key is absent, and to an empty string when
            // defaultSid is also null.
            val sid = json.optString("sid", defaultSid ?: "")
            val profile = json.optJSONObject("profile")?.run { ProfileInfo.fromJson(this) }
            // A missing hide_password reads as 0, so the default is SHOW.
            val passwordScreenLogic = PasswordScreenLogic.fromCode(json.optInt("hide_password", 0))
            // A null list from parseList becomes empty, which keeps signUpFields non-null.
            val signUpFields = SignUpField.parseList(json.optJSONArray("signup_fields"))
                    ?: emptyList()
            val signUpRestrictedSubject = json.optString("signup_restricted_subject")
            val signUpParams = SignUpParams.parse(json.optJSONObject("signup_params"))
            val canSkipPassword = json.optBoolean("can_skip_password")
            val extendedFields = SignUpIncompleteFields.parse(json.optJSONObject("extend_fields_values"))
            // A missing next_step gives an empty string, and fromStep maps that to null.
            val nextStep = NextStep.fromStep(json.optString("next_step"))
            return ConfirmResponse(sid,
                    profile,
                    passwordScreenLogic,
                    signUpFields, signUpRestrictedSubject,
                    json.optString("hash", null),
                    signUpParams,
                    canSkipPassword,
                    extendedFields,
                    nextStep)
        }
    }
}
