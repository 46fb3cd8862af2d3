package signup

import org.json.JSONObject

/**
 * The server's settings for a sign-up ("signup_params"): the length of the confirmation code.
 */
class SignUpParams(private val codeLength: Int) {

    fun codeLength(): Int = codeLength

    override fun toString(): String = "SignUpParams(codeLength=$codeLength)"

    companion object {
        private const val DEFAULT_CODE_LENGTH = 8

        fun parse(json: JSONObject?): SignUpParams =
            SignUpParams(json?.optInt("code_length", DEFAULT_CODE_LENGTH) ?: DEFAULT_CODE_LENGTH)
    }
}
