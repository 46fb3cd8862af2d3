/*
 * A profile is either not loaded yet or loaded with an optional user.
 */
package app.profile

import jalsavel.AuthInfoItem

sealed class ProfileState {
    object IdleState : ProfileState()

    data class LoadedSilentUser(val user: AuthInfoItem?) : ProfileState()
}
