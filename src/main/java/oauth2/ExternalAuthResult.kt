/*
 * Models the three outcomes of external authorization and carries them between components as
 * Intent extras. toIntent writes a type code plus the outcome's fields under private keys, and
 * fromIntent reads the type code and rebuilds the matching outcome, so both must keep the same
 * keys and type codes.
 */
package oauth2

import android.content.Intent
import com.vk.dto.common.id.UserId

sealed class ExternalAuthResult {

    object Cancel : ExternalAuthResult()

    data class Fail(val error: String) : ExternalAuthResult()

    data class Success(
        val token: String,
        val uuid: String,
        val expireTime: Long,
        val userId: UserId,
        val firstName: String,
        val lastName: String,
        val avatar: String?,
        val phone: String?
    ) : ExternalAuthResult()

    companion object {
        fun fromIntent(intent: Intent): ExternalAuthResult {
            // An Intent without the type extra, or with an unknown code, reads as Cancel.
            return when (intent.getIntExtra(KEY_RESULT_TYPE, TYPE_CANCEL)) {
                TYPE_SUCCESS -> {
                    val token = intent.getStringExtra(KEY_RESULT_TOKEN)
                    // A Success whose token is missing or blank is downgraded to Cancel rather
                    // than reported as Success.
                    if (!token.isNullOrBlank()) {
                        ExternalAuthResult.Success(
                            token = token,
                            uuid = intent.getStringExtra(KEY_RESULT_UUID).orEmpty(),
                            expireTime = intent.getLongExtra(KEY_RESULT_EXPIRE_TIME, 0),
                            userId = intent.getParcelableExtra<UserId>(KEY_RESULT_USER_ID)!!,
                            firstName = intent.getStringExtra(KEY_RESULT_FIRST_NAME).orEmpty(),
                            lastName = intent.getStringExtra(KEY_RESULT_LAST_NAME).orEmpty(),
                            avatar = intent.getStringExtra(KEY_RESULT_AVATAR).orEmpty(),
                            phone = intent.getStringExtra(KEY_RESULT_PHONE)
                        )
                    } else {
                        ExternalAuthResult.Cancel
                    }
                }
                TYPE_FAIL -> {
                    // A missing error string becomes an empty one.
                    ExternalAuthResult.Fail(
                        intent.getStringExtra(KEY_RESULT_ERROR).orEmpty()
                    )
                }
                else -> ExternalAuthResult.Cancel
            }
        }

        /**
         * Produces a new Intent holding only extras; the caller sets any action or target.
         */
        fun toIntent(result: ExternalAuthResult): Intent {
            return Intent().apply {
                when (result) {
                    is ExternalAuthResult.Success -> {
                        putExtra(KEY_RESULT_TYPE, TYPE_SUCCESS)
                        putExtra(KEY_RESULT_TOKEN, result.token)
                        putExtra(KEY_RESULT_UUID, result.uuid)
                        putExtra(KEY_RESULT_EXPIRE_TIME, result.expireTime)
                        putExtra(KEY_RESULT_USER_ID, result.userId)
                        putExtra(KEY_RESULT_FIRST_NAME, result.firstName)
                        putExtra(KEY_RESULT_LAST_NAME, result.lastName)
                        putExtra(KEY_RESULT_AVATAR, result.avatar)
                        putExtra(KEY_RESULT_PHONE, result.phone)

                    }
                    is ExternalAuthResult.Cancel -> {
                        putExtra(KEY_RESULT_TYPE, TYPE_CANCEL)
                    }
                    is ExternalAuthResult.Fail -> {
                        putExtra(KEY_RESULT_TYPE, TYPE_FAIL)
                        putExtra(KEY_RESULT_ERROR, result.error)
                    }
                }
            }
        }

        /**
         * These keys and the type codes below form the whole format shared by toIntent and
         * fromIntent, and both sides read them from here.
         */
        private const val KEY_RESULT_TYPE = "__VK_EXTERNAL_AUTH_RESULT_TYPE__"
        private const val KEY_RESULT_TOKEN = "__VK_EXTERNAL_AUTH_RESULT_TOKEN__"
        private const val KEY_RESULT_UUID = "__VK_EXTERNAL_AUTH_RESULT_UUID__"
        private const val KEY_RESULT_EXPIRE_TIME = "__VK_EXTERNAL_AUTH_RESULT_EXPIRE_TIME__"
        private const val KEY_RESULT_USER_ID = "__VK_EXTERNAL_AUTH_RESULT_USER_ID__"
        private const val KEY_RESULT_FIRST_NAME = "__VK_EXTERNAL_AUTH_RESULT_FIRST_NAME__"
        private const val KEY_RESULT_LAST_NAME = "__VK_EXTERNAL_AUTH_RESULT_LAST_NAME__"
        private const val KEY_RESULT_AVATAR = "__VK_EXTERNAL_AUTH_RESULT_AVATAR__"
        private const val KEY_RESULT_PHONE = "__VK_EXTERNAL_AUTH_RESULT_PHONE__"
        private const val KEY_RESULT_ERROR = "__VK_EXTERNAL_AUTH_RESULT_ERROR__"

        private const val TYPE_CANCEL = 1
        private const val TYPE_SUCCESS = 2
        private const val TYPE_FAIL = 3
    }
}
