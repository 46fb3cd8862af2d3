/*
 * A plain value record: the times and the value are kept as strings, and ParamKey fixes the keys
 * an event may carry.
 */
package stats

/**
 * One parameter of an auth statistics event: its key, the first and last time it was seen, and
 * its value.
 */
data class AuthParam(
    val key: ParamKey,
    val firstTime: String,
    val lastTime: String,
    val value: String
) {
    enum class ParamKey {
        AUTH_EXISTING_ACCOUNT_OPEN,
        CONTENTS_AUTHS,
        EXTERNAL_ACCOUNTS_SHOWING,
        SELECT_COUNTRY_NAME,
        CAPTCHA,
        PASSWORD,
        PASSWORD_VERIFY
    }
}
