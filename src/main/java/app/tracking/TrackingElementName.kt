/*
 * Each constant carries its AuthParam key, so a new element needs a matching ParamKey entry.
 */
package app.tracking

import stats.AuthParam

/**
 * A tracked input element of the auth screens and the parameter key its times and value are
 * reported under.
 */
enum class TrackingElementName(val key: AuthParam.ParamKey) {
    CAPTCHA(AuthParam.ParamKey.CAPTCHA),
    PASSWORD(AuthParam.ParamKey.PASSWORD),
    PASSWORD_VERIFY(AuthParam.ParamKey.PASSWORD_VERIFY),
}
