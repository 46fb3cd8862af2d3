/*
 * Process-wide funnel state: one shared screen stack and an enabled flag back every call. Screen
 * calls push onto the stack and report a from/to pair. Other calls report against the top screen,
 * which is NOWHERE when the stack is empty. Hide and OAuth-failure calls pop or reset the stack.
 * Stat events are built even before restoreState, but are marked disabled until it runs. The
 * typealiases let each kind of auth screen refer to this same object under its own name.
 */
package app.tracking

import android.content.Context
import android.os.Bundle
import app.stat.StatBuilder
import statmodel.ActionWrapper
import stats.AuthEvent
import stats.AuthParam
import stats.AuthSupportType

/** The funnel tracker as the auth library keeps its state. */
typealias AuthTracker = RegistrationFunnelTracker

/** The funnel tracker as the OAuth screens report to it. */
typealias AuthTracking = RegistrationFunnelTracker

/** The funnel tracker as dialog screens report their visibility to it. */
typealias TrackingNavigator = RegistrationFunnelTracker

typealias TrackingScreen = AuthSupportType

/**
 * The auth and registration funnel: keeps the stack of screens the user went through and sends
 * each event, screen, transition and error as a stat event. It runs once the auth library has
 * been initialised (restoreState), and its stack survives a saved instance state.
 */
object RegistrationFunnelTracker {

    private const val KEY_SCREEN_STACK = "registration_funnel_screen_stack"

    private var screenStack = RegistrationFunnelScreenStack()
    /**
     * Set only by restoreState and never cleared; reset leaves it as it is.
     */
    private var enabled = false

    fun isEnabled(): Boolean = enabled

    fun reset() {
        screenStack.clear()
    }

    fun saveState(outState: Bundle) {
        outState.putParcelable(KEY_SCREEN_STACK, screenStack)
    }

    fun restoreState(context: Context, savedInstanceState: Bundle?) {
        enabled = true
        // The class loader is set first so getParcelable can find the stack's Parcelable class.
        savedInstanceState?.classLoader = RegistrationFunnelScreenStack::class.java.classLoader
        // Without saved state, or with no stack in it, the current stack is kept.
        savedInstanceState?.getParcelable<RegistrationFunnelScreenStack>(KEY_SCREEN_STACK)?.let { screenStack = it }
    }

    private val currentScreen: AuthSupportType
        get() = screenStack.currentScreen ?: AuthSupportType.NOWHERE

    private fun send(screen: AuthSupportType, action: ActionWrapper) {
        // Every event is built and handed on; the enabled flag travels with it.
        StatBuilder().withScreenAndAction(screen, action).setEnabled(enabled).createAndSend()
    }

    fun trackEvent(type: AuthEvent.AuthEventType, params: ArrayList<AuthParam>? = null) {
        send(currentScreen, ActionWrapper(authEvent = AuthEvent(type), params = params))
    }

    /**
     * The screen goes on top of the stack; one that runs in draft (a loading screen) is skipped
     * when the user goes back.
     */
    fun trackScreen(
        screen: AuthSupportType,
        previousScreen: AuthSupportType? = null,
        items: ArrayList<AuthParam>? = null,
        runInDraft: Boolean = false
    ) {
        // The previous screen is read before the push; afterwards the top would be the new screen
        // itself.
        val from = previousScreen ?: currentScreen
        screenStack.push(screen, runInDraft)
        send(screen, ActionWrapper(fromScreen = from, toScreen = screen, params = items))
    }

    fun trackScreenChange(
        screen: AuthSupportType,
        previousScreen: AuthSupportType,
        items: ArrayList<AuthParam>?,
        skippable: Boolean
    ) = trackScreen(screen, previousScreen, items, skippable)

    /** An action on [screen] that leads to [target] (null: stays on the screen). */
    fun trackTransition(screen: AuthSupportType, target: AuthSupportType?) {
        send(screen, ActionWrapper(fromScreen = screen, toScreen = target))
    }

    /** A move to [to] from [from] (null: the current screen) that does not change the stack. */
    fun trackNavigation(from: AuthSupportType?, to: AuthSupportType, items: ArrayList<AuthParam>?) {
        send(to, ActionWrapper(fromScreen = from ?: currentScreen, toScreen = to, params = items))
    }

    fun trackScreenError(screen: AuthSupportType?, items: ArrayList<AuthParam>?, type: AuthEvent.AuthEventType) {
        send(screen ?: currentScreen, ActionWrapper(authEvent = AuthEvent(type), params = items))
    }

    fun trackErrorSubcode(subcode: Int) {
        send(currentScreen, ActionWrapper(errorSubcode = subcode))
    }

    /** Returns the screen now shown, to be passed back when it is hidden. */
    fun trackScreenShown(
        previous: TrackingScreen?,
        screen: TrackingScreen,
        items: ArrayList<AuthParam>?
    ): TrackingScreen {
        trackScreen(screen, previous, items)
        return screen
    }

    fun trackScreenHidden(screen: TrackingScreen, shown: TrackingScreen?) {
        // Pops only when the top is the screen trackScreenShown returned, so a screen pushed in
        // the meantime stays. The move is then reported from the hidden screen to whatever is on
        // top now.
        if (shown != null && screenStack.currentScreen == shown) {
            screenStack.popScreen()
        }
        trackNavigation(screen, currentScreen, null)
    }

    fun trackScreenDismissed(screen: TrackingScreen, shown: TrackingScreen?) = trackScreenHidden(screen, shown)

    /** An OAuth sign-in starts from [screen] (null: the current one); returns the screen to come back to. */
    fun logStart(screen: AuthSupportType?, oAuthService: AuthSupportType): AuthSupportType {
        val from = screen ?: currentScreen
        // Reports the move to the OAuth service without pushing it. The returned screen is the one
        // logSuccess or logFailure take as pendingScreen.
        trackNavigation(from, oAuthService, null)
        return from
    }

    fun logSuccess(oAuthService: AuthSupportType, pendingScreen: AuthSupportType?) {
        trackTransition(oAuthService, pendingScreen)
    }

    fun logFailure(oAuthService: AuthSupportType, pendingScreen: AuthSupportType?) {
        trackScreenError(oAuthService, null, AuthEvent.AuthEventType.COMMON_SERVER_ERROR)
        // After the error is sent, a non-null pendingScreen is passed to the stack's
        // resetToOrReplaceLast; null leaves the stack unchanged.
        pendingScreen?.let { screenStack.resetToOrReplaceLast(it) }
    }
}
