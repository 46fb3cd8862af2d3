/*
 * Tracks a current and a saved State, each pairing an id with a timestamp string. Callers move
 * states in through setCurrent, setSaved or update, and read their ids, which are 0 when a state
 * is unset. nextId derives the next id from the current state, and snapshot copies both states
 * into a StateWrapper. Equality and hashing compare both states by value.
 */
package app.stat2

import navstate.StateWrapper

/**
 * State container for event tracking
 */
class EventState {

    /**
     * Value type: two States are equal only when both id and timestamp match, and hashCode
     * combines the same two fields.
     */
    class State(
        val id: Int,
        private val timestamp: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as State

            if (id != other.id) return false
            if (timestamp != other.timestamp) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id
            result = 31 * result + timestamp.hashCode()
            return result
        }
    }

    private var current: State? = null
    private var saved: State? = null

    private val idProvider = IdProvider()

    /**
     * Generate next ID in sequence
     */
    fun nextId(): Int {
        // Returns the current id plus one, so id 41 gives 42; with no current state, IdProvider
        // adds one to a random base instead.
        return idProvider.nextId(current?.id)
    }

    /**
     * Get current ID
     */
    fun getCurrentId(): Int {
        // Returns 0 when no current state is set.
        return current?.id ?: 0
    }

    /**
     * Get saved ID
     */
    fun getSavedId(): Int {
        return saved?.id ?: 0
    }

    /**
     * Set current state
     */
    fun setCurrent(state: State?) {
        current = state
    }

    /**
     * Set saved state
     */
    fun setSaved(state: State?) {
        saved = state
    }

    /**
     * Update states
     */
    fun update(state: State, shouldSave: Boolean = false) {
        // Current is always replaced; saved is replaced only when shouldSave is true, and then
        // both refer to the same State.
        current = state
        if (shouldSave) {
            saved = state
        }
    }

    /**
     * Create snapshot of current state
     */
    fun snapshot(): StateWrapper {
        return StateWrapper(current, saved)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventState

        if (current != other.current) return false
        if (saved != other.saved) return false

        return true
    }

    override fun hashCode(): Int {
        // A null state hashes to 0, matching equals, which treats two null fields as equal.
        var result = current?.hashCode() ?: 0
        result = 31 * result + (saved?.hashCode() ?: 0)
        return result
    }
}
