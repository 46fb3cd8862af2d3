/*
 * Subclasses call ensureBound for a component. It binds the component with the action and records
 * a holder only if the bind starts. connect later waits on that holder's latch for the time left
 * of the caller's budget, then returns whatever api onConnected set. Holders live in a concurrent
 * map keyed by component.
 */
package connection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Binds services of other apps by intent action and hands out their api once connected.
 */
abstract class BaseConnectionManager<T> {

    protected abstract val appContext: Context

    /**
     * The intent action the services are bound with.
     */
    protected abstract val action: String

    protected val lock = ReentrantLock()

    protected val connectionsMap: MutableMap<ComponentName, ServiceConnectionHolder<T>> = ConcurrentHashMap()

    /**
     * Sets the holder's api from the bound [service].
     */
    protected abstract fun onConnected(holder: ServiceConnectionHolder<T>?, service: IBinder)

    open fun release() {}

    /**
     * Binds [component] unless it is bound already.
     */
    protected fun ensureBound(component: ComponentName) {
        if (connectionsMap.containsKey(component)) return
        val holder = ServiceConnectionHolder<T>()
        // The holder is created before the connection so that the callback fills in that same
        // holder.
        holder.serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                onConnected(holder, service)
                // onConnected runs before the countdown, so a thread waiting in connect sees the
                // api it set.
                holder.latch.countDown()
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // The latch stays open after a disconnect, so connect returns null at once until
                // the service connects again.
                holder.api = null
            }
        }
        val intent = Intent(action).setComponent(component)
        if (appContext.bindService(intent, holder.serviceConnection, Context.BIND_AUTO_CREATE)) {
            // A failed bind records nothing. connect then returns null for that component, and a
            // later ensureBound tries the bind again.
            connectionsMap[component] = holder
        }
    }

    /**
     * The api of bound [component], waiting for its connection no longer than what is left of
     * [timeout] since [startTime]; null when it is not bound or not connected in time.
     */
    protected fun connect(component: ComponentName, startTime: Long, timeout: Long): T? {
        val holder = connectionsMap[component] ?: return null
        holder.latch.await(remainingTime(startTime, timeout), TimeUnit.MILLISECONDS)
        return holder.api
    }

    /**
     * For example, a timeout of 500 with 200 ms already spent leaves 300. Once the budget is spent
     * the result is 0, so await does not block.
     */
    protected fun remainingTime(startTime: Long, timeout: Long): Long =
        (timeout - (System.currentTimeMillis() - startTime)).coerceAtLeast(0L)
}
