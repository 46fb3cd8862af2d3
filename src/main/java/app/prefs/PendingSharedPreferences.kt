/*
 * Wraps a SharedPreferences so that edits are committed on an executor, while reads already show
 * edits that have been dispatched but not yet committed. Each editor records its puts, removes and
 * a clear flag, and also forwards them to the delegate's editor. On apply or commit, the editor
 * snapshots these into a view tagged with a new id. The handler merges that view into a shared map
 * of versioned operations under a write lock, then the delegate commit is submitted, and the
 * handler removes entries once it finishes. Getters read the delegate and overlay that map under
 * the read lock.
 */
package app.prefs

import android.content.SharedPreferences
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * applyExecutorProvider is called on every dispatch to obtain the executor that runs the delegate
 * commit, and edit builds a new PendingEditor over a fresh delegate editor each time.
 */
class PendingSharedPreferences(
    private val delegated: SharedPreferences,
    private val applyExecutorProvider: () -> ExecutorService,
) : SharedPreferences {
    /**
     * Because the counter lives in the companion, ids increase across every instance of the
     * wrapper, not per instance.
     */
    private companion object {
        // Source of increasing ids for dispatched edits
        private val sequence = AtomicInteger()
    }

    /**
     * RemoveOp and PutOp are stored per key, while ClearOp appears only inside clearedOp; a PutOp
     * may hold null, as from putString(key, null).
     */
    private sealed class PendingOp {
        object ClearOp : PendingOp()
        object RemoveOp : PendingOp()
        data class PutOp(val value: Any?) : PendingOp()
    }

    /**
     * The version is the id of the dispatching edit and decides which edit's op wins a key and
     * which commit may drop it.
     */
    private class VersionedOp(val version: Int, val value: PendingOp)

    private class PendingEditor(
        private val delegated: SharedPreferences.Editor,
        private val pendingOpHandler: PendingOpHandler,
        private val applyExecutorProvider: () -> ExecutorService,
    ) : SharedPreferences.Editor {

        /**
         * onDispatch runs before the commit task is submitted; onCommitted runs in a finally block
         * on the executor thread, so entries are dropped even when the delegate commit throws.
         */
        interface PendingOpHandler {
            fun onDispatch(view: PendingOperationsView)
            fun onCommitted(view: PendingOperationsView)
        }

        /**
         * Holds the last op per key since the previous dispatch, so a later put on the same key
         * replaces an earlier one.
         */
        private val pendingOperations = mutableMapOf<String, PendingOp>()
        private var cleared: Boolean = false

        /**
         * The snapshot is copied before the reset below, so clearing these fields cannot change
         * the view. onDispatch must run before submit; otherwise onCommitted could run first, and
         * the view's entries would then be added and never removed.
         */
        @Synchronized
        private fun dispatchApply(): Future<*> {
            val currentId = sequence.incrementAndGet()
            val view = PendingOperationsView(
                id = currentId,
                pendingOperations = if (pendingOperations.size == 1)
                    pendingOperations.entries.single().let { Collections.singletonMap(it.key, it.value) }
                else
                    HashMap(pendingOperations),
                cleared = cleared,
            )
            pendingOperations.clear()
            cleared = false
            pendingOpHandler.onDispatch(view)
            return applyExecutorProvider().submit {
                try {
                    delegated.commit()
                } finally {
                    pendingOpHandler.onCommitted(view)
                }
            }
        }

        override fun apply() {
            dispatchApply()
        }

        /**
         * The clear is a flag, not an ordered op, so onDispatch applies it before this editor's
         * per-key ops regardless of call order.
         */
        @Synchronized
        override fun clear(): SharedPreferences.Editor {
            delegated.clear()
            cleared = true
            return this
        }

        /**
         * Blocks until the commit task ends and returns true if it did not throw. Any exception,
         * including one wrapped from the task, gives false; after an interrupt, the thread's
         * interrupt flag is set again.
         */
        override fun commit(): Boolean = runCatching {
            dispatchApply().get()
            true
        }.getOrElse {
            if (it is InterruptedException) Thread.currentThread().interrupt()
            false
        }

        @Synchronized
        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            pendingOperations[key] = PendingOp.PutOp(value)
            delegated.putBoolean(key, value)
            return this
        }

        @Synchronized
        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            pendingOperations[key] = PendingOp.PutOp(value)
            delegated.putFloat(key, value)
            return this
        }

        @Synchronized
        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            pendingOperations[key] = PendingOp.PutOp(value)
            delegated.putInt(key, value)
            return this
        }

        @Synchronized
        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            pendingOperations[key] = PendingOp.PutOp(value)
            delegated.putLong(key, value)
            return this
        }

        @Synchronized
        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            pendingOperations[key] = PendingOp.PutOp(value)
            delegated.putString(key, value)
            return this
        }

        @Synchronized
        override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor {
            pendingOperations[key] = PendingOp.PutOp(values)
            delegated.putStringSet(key, values)
            return this
        }

        /**
         * RemoveOp is recorded only when the key has no op yet in this editor; after a put of the
         * same key, the put stays as the recorded op.
         */
        @Synchronized
        override fun remove(key: String): SharedPreferences.Editor {
            if (pendingOperations[key] == null) {
                pendingOperations[key] = PendingOp.RemoveOp
            }
            delegated.remove(key)
            return this
        }
    }

    /**
     * The same view object goes to onDispatch and onCommitted, so the commit step checks exactly
     * the keys that the dispatch added.
     */
    private data class PendingOperationsView(
        val id: Int,
        val pendingOperations: Map<String, PendingOp>,
        val cleared: Boolean,
    )

    // Set while any dispatched edit has not been committed yet
    private var hasPendingChanges: Boolean = false
    /**
     * Newest dispatched but uncommitted clear, with its edit id, or null when none is pending.
     */
    private var clearedOp: VersionedOp? = null

    /**
     * Handler updates take the write lock and getters take the read lock; hasPendingChanges,
     * clearedOp and the map are only written under the write lock.
     */
    private val lock = ReentrantReadWriteLock()
    // Dispatched but not yet committed operations, tagged with the id of their edit
    private val pendingOperations = mutableMapOf<String, VersionedOp>()
    private val pendingOpHandler = object : PendingEditor.PendingOpHandler {
        override fun onDispatch(view: PendingOperationsView) = lock.write {
            // A clear with a newer id replaces the recorded one and empties the overlay, so keys
            // read as absent unless an op from this or a later view sets them.
            if ((clearedOp == null || clearedOp!!.version < view.id) && view.cleared) {
                pendingOperations.clear()
                clearedOp = VersionedOp(view.id, PendingOp.ClearOp)
            }
            // The newer id wins each key: if key "a" holds an op from id 5, a view with id 4
            // leaves it, and a view with id 7 replaces it.
            for ((key, value) in view.pendingOperations) {
                pendingOperations[key]
                    ?.let { pendingOp ->
                        if (pendingOp.version < view.id) {
                            pendingOperations[key] = VersionedOp(view.id, value)
                        }
                    }
                    ?: run {
                        pendingOperations[key] = VersionedOp(view.id, value)
                    }
            }
            hasPendingChanges = clearedOp != null || pendingOperations.isNotEmpty()
        }

        override fun onCommitted(view: PendingOperationsView) = lock.write {
            // A finished commit whose id is at least the clear's id ends it; a null clearedOp
            // compares as Int.MIN_VALUE, so setting it to null again has no effect.
            if ((clearedOp?.version ?: Int.MIN_VALUE) <= view.id) {
                clearedOp = null
            }
            // An entry is removed only if its version is no higher than this view's id. If edit 8
            // rewrote key "a" while edit 7 was committing, the op from edit 8 stays visible.
            for ((key, _) in view.pendingOperations) {
                pendingOperations[key]
                    ?.let { pendingOp ->
                        if (pendingOp.version <= view.id) {
                            pendingOperations.remove(key)
                        }
                    }
            }
            hasPendingChanges = clearedOp != null || pendingOperations.isNotEmpty()
        }
    }

    /**
     * A pending clear makes the delegate's answer false, and a key op then decides; a PutOp
     * holding null counts as absent.
     */
    override fun contains(key: String): Boolean = lock.read {
        var result = delegated.contains(key)
        if (!hasPendingChanges) return result

        if (clearedOp != null) result = false
        when (val op = pendingOperations[key]?.value) {
            PendingOp.RemoveOp -> return false
            is PendingOp.PutOp -> return op.value != null
            null -> return result
            PendingOp.ClearOp -> return result
        }
    }

    override fun edit(): SharedPreferences.Editor {
        return PendingEditor(delegated.edit(), pendingOpHandler, applyExecutorProvider)
    }

    /**
     * Returns a new HashMap on every call, built from the delegate's values with a pending clear
     * and then the per-key ops applied.
     */
    override fun getAll(): MutableMap<String, *> = lock.read {
        val result = HashMap<String, Any?>(delegated.all)
        if (!hasPendingChanges) return result

        if (clearedOp != null) result.clear()
        for ((key, value) in pendingOperations) {
            when (val op = value.value) {
                PendingOp.RemoveOp -> result.remove(key)
                is PendingOp.PutOp -> result[key] = op.value
                PendingOp.ClearOp -> {}
            }
        }

        return result
    }

    /**
     * A pending PutOp of another type fails the safe cast and yields defValue; for example,
     * pending putInt("k", 1) makes getBoolean("k", true) return true.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean = lock.read {
        var result: Boolean? = delegated.getBoolean(key, defValue)
        if (!hasPendingChanges) return result ?: defValue

        if (clearedOp != null) result = defValue
        when (val op = pendingOperations[key]?.value) {
            PendingOp.RemoveOp -> result = defValue
            is PendingOp.PutOp -> result = op.value as? Boolean
            null -> {}
            PendingOp.ClearOp -> {}
        }
        return result ?: defValue
    }

    /**
     * Same overlay as getBoolean, with the cast to Float.
     */
    override fun getFloat(key: String, defValue: Float): Float = lock.read {
        var result: Float? = delegated.getFloat(key, defValue)
        if (!hasPendingChanges) return result ?: defValue

        if (clearedOp != null) result = defValue
        when (val op = pendingOperations[key]?.value) {
            PendingOp.RemoveOp -> result = defValue
            is PendingOp.PutOp -> result = op.value as? Float
            null -> {}
            PendingOp.ClearOp -> {}
        }
        return result ?: defValue
    }

    /**
     * Same overlay as getBoolean, with the cast to Int.
     */
    override fun getInt(key: String, defValue: Int): Int = lock.read {
        var result: Int? = delegated.getInt(key, defValue)
        if (!hasPendingChanges) return result ?: defValue

        if (clearedOp != null) result = defValue
        when (val op = pendingOperations[key]?.value) {
            PendingOp.RemoveOp -> result = defValue
            is PendingOp.PutOp -> result = op.value as? Int
            null -> {}
            PendingOp.ClearOp -> {}
        }
        return result ?: defValue
    }

    /**
     * Same overlay as getBoolean, with the cast to Long.
     */
    override fun getLong(key: String, defValue: Long): Long = lock.read {
        var result: Long? = delegated.getLong(key, defValue)
        if (!hasPendingChanges) return result ?: defValue

        if (clearedOp != null) result = defValue
        when (val op = pendingOperations[key]?.value) {
            PendingOp.RemoveOp -> result = defValue
            is PendingOp.PutOp -> result = op.value as? Long
            null -> {}
            PendingOp.ClearOp -> {}
        }
        return result ?: defValue
    }

    /**
     * A pending RemoveOp, a null PutOp or a non-String PutOp returns defValue directly.
     */
    override fun getString(key: String, defValue: String?): String? = lock.read {
        var result = delegated.getString(key, defValue)
        if (!hasPendingChanges) return result

        if (clearedOp != null) result = defValue
        when (val op = pendingOperations[key]?.value) {
            PendingOp.RemoveOp -> return defValue
            is PendingOp.PutOp -> return op.value as? String ?: defValue
            null -> {}
            PendingOp.ClearOp -> {}
        }
        return result
    }

    /**
     * A pending PutOp returns the set object passed to putStringSet, not a copy.
     */
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? = lock.read {
        var result = delegated.getStringSet(key, defValues)
        if (!hasPendingChanges) return result

        if (clearedOp != null) result = defValues
        when (val op = pendingOperations[key]?.value) {
            PendingOp.RemoveOp -> return defValues
            is PendingOp.PutOp -> return op.value as? MutableSet<String> ?: defValues
            null -> {}
            PendingOp.ClearOp -> {}
        }
        return result
    }

    /**
     * Listeners are registered on the delegate, so they react to the delegate's commits, not to
     * dispatches in this wrapper.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        delegated.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        delegated.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
