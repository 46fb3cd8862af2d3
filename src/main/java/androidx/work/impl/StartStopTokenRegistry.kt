/*
 * Hands out one StartStopToken per WorkGenerationalId and lets callers check, fetch or remove
 * tokens, with every map access held under one lock.
 */
package androidx.work.impl

import model.WorkGenerationalId
import model.WorkSpec
import model.generationalId

class StartStopTokenRegistry {
    private val lock = Any()
    /**
     * Insertion-ordered, so removeByWorkSpecId returns tokens in the order they were first
     * created.
     */
    private val tokens = LinkedHashMap<WorkGenerationalId, StartStopToken>()

    operator fun contains(id: WorkGenerationalId): Boolean {
        synchronized(lock) {
            return tokens.containsKey(id)
        }
    }

    fun remove(id: WorkGenerationalId): StartStopToken? {
        synchronized(lock) {
            return tokens.remove(id)
        }
    }

    fun removeByWorkSpecId(workSpecId: String): List<StartStopToken> {
        synchronized(lock) {
            // filterKeys builds a separate map, so removing from tokens below does not disturb
            // this iteration; if nothing matches, the result is an empty list and tokens is
            // unchanged.
            val matching = tokens.filterKeys { id ->
                id.workSpecId == workSpecId
            }

            for (key in matching.keys) {
                tokens.remove(key)
            }
            return matching.values.toList()
        }
    }

    fun getOrCreate(id: WorkGenerationalId): StartStopToken {
        synchronized(lock) {
            return tokens.getOrPut(id) {
                StartStopToken(id)
            }
        }
    }

    fun getOrCreateForSpec(spec: WorkSpec): StartStopToken {
        return getOrCreate(spec.generationalId)
    }
}
