/*
 * Callback that receives the type of each newly entered auth state.
 */
package app.auth.silent

internal interface AuthStateListener {

    fun onStateChanged(stateType: StateType)

    enum class StateType {
        LOADING,
        LOADED_USERS,
        PROVIDED_USER,
        ENTER_PHONE,
        ENTER_LOGIN,
        NO_DATA
    }
}
