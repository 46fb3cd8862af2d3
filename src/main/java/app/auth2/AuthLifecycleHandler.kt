/*
 * Turns screen, action and control enums into one analytics event each. The three public calls
 * accept different enum trios but all pass them, in order, to report as screen, event and element.
 * report lowercases the enum constant names and sends them under the "auth_click" category.
 * Because constant names are what is sent, renaming a constant changes the reported value.
 */
package app.auth2

import superapp.bridge.ServiceLocator

/**
 * Reports what the user does on the auth screens (which screen, which action, which control) to
 * the host's analytics bridge. The presenters name the screen in their own form (screen type,
 * step, kind ...), and the three report calls are one report each.
 */
class AuthLifecycleHandler {

    enum class Kind { UNKNOWN }

    enum class ScreenType { UNKNOWN, CHOOSE_METHOD, LOGIN }

    enum class Mode { DEFAULT }

    enum class Button { LOGIN_BUTTON, SIGN_UP_BUTTON, FACEBOOK_LOGIN_BUTTON }

    enum class EnterType { UNKNOWN, EXISTING_PROFILE }

    enum class Step { UNKNOWN, PHONE_CODE }

    enum class Screen { UNKNOWN, LOGIN_PASSWORD }

    enum class Event { LOGIN }

    enum class Element { LOGIN_BUTTON, FACEBOOK_LOGIN_BUTTON, FORGOT_PASSWORD_BUTTON }

    enum class AnalyticsScreen { UNKNOWN, EXCHANGE_LOGIN }

    enum class AuthEventSource { EXCHANGE_LOGIN }

    enum class LoginSource { CONTINUE_BUTTON, LOGIN_BUTTON, SIGN_UP_BUTTON, AVATAR_BUTTON }

    /**
     * Mode goes in the event slot. For example, trackClick(LOGIN, DEFAULT, LOGIN_BUTTON) sends
     * screen "login", event "default" and element "login_button".
     */
    fun trackClick(screen: ScreenType, mode: Mode, button: Button) =
        report(screen.name, mode.name, button.name)

    fun logEvent(screen: Screen, event: Event, element: Element) =
        report(screen.name, event.name, element.name)

    fun reportEvent(screen: AnalyticsScreen, source: AuthEventSource, loginSource: LoginSource) =
        report(screen.name, source.name, loginSource.name)

    /**
     * Each call builds a new map and asks ServiceLocator for the analytics bridge at the moment it
     * reports.
     */
    private fun report(screen: String, event: String, element: String) {
        ServiceLocator.analytics().trackEvent(
            EVENT_CATEGORY,
            mutableMapOf("screen" to screen.lowercase(), "event" to event.lowercase(), "element" to element.lowercase())
        )
    }

    private companion object {
        const val EVENT_CATEGORY = "auth_click"
    }
}
