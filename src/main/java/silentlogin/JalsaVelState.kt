/*
 * A sealed hierarchy, so a when over a JalsaVelState can cover every case without an else branch;
 * only UsersState carries data.
 */
package silentlogin

import app.auth.silent.JalsaVelUiInfo

/**
 * What the silent-login widget shows: loading, the accounts to choose from, the signed-in state or
 * an error with a retry.
 */
sealed class JalsaVelState

object LoadingState : JalsaVelState()

object SuccessState : JalsaVelState()

object ErrorState : JalsaVelState()

class UsersState(val users: List<JalsaVelUiInfo>, val selectedPosition: Int) : JalsaVelState()
