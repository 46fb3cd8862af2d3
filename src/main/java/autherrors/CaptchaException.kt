package autherrors

/**
 * The sign-in asks for a captcha first: its session and the page that shows it.
 */
class CaptchaException(val sid: String, val redirectUri: String) : Exception("captcha needed")
