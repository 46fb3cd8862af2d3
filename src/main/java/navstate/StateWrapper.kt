/*
 * Holds a current and a saved EventState.State, converts them to and from JSON with Gson, and
 * turns them into a fresh EventState via toState.
 */
package navstate

import app.stat2.EventState

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

data class StateWrapper(
        val lastState: EventState.State? = null,
        val lastNavState: EventState.State? = null) {
    companion object {

        private val gson = Gson().apply {
            GsonBuilder()
        }

        /**
         * A null element yields a wrapper with both states null, so toState then sets null on
         * both.
         */
        fun fromJson(json: JsonElement?): StateWrapper {
            return if (json != null) {
                gson.fromJson(json, StateWrapper::class.java)
            } else StateWrapper()
        }

        fun toJson(stateWrapper: StateWrapper): String {
            return gson.toJson(stateWrapper)
        }
    }

    fun toState(): EventState = EventState().apply {
        setCurrent(lastState)
        setSaved(lastNavState)
    }
}
