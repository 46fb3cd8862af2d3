/*
 * Keeps the kit's shared preferences in one process-wide holder; both fields are volatile, so a
 * value set on one thread is seen by the others.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import app.prefs.PendingSharedPreferences
import java.util.concurrent.ExecutorService

/**
 * The kit's preferences ("sak_prefs"), opened by SuperappHolder.init: their writes are committed on the
 * kit's executor. Whether encrypted preferences may be made on the main thread is set first.
 */
object Preferences {
    @Volatile
    private var denyEncrypted = false
    @Volatile
    private var prefs: SharedPreferences? = null

    fun setDenyEncrypted(deny: Boolean) {
        denyEncrypted = deny
    }

    fun init(context: Context, executor: ExecutorService) {
        // Each call wraps a new SharedPreferences and replaces the earlier one; the lambda hands
        // back the executor passed in.
        prefs = PendingSharedPreferences(context.getSharedPreferences("sak_prefs", Context.MODE_PRIVATE)) { executor }
    }
}
