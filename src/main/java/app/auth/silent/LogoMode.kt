/*
 * Lists two display modes, VKC_LOGO and PHONE_TEXT.
 */
package app.auth.silent

enum class LogoMode {
    VKC_LOGO, PHONE_TEXT
}
