/*
 * Turns per-activity Android callbacks into app-wide events for registered LifecycleObserver
 * instances. register hooks one ComponentCallbacks and one activity-callback dispatcher into the
 * Application; the activity dispatcher updates counts of live and resumed activities in shared
 * object fields, then loops over observers. Two foreground flags come from the resumed count: the
 * unsafe one changes on every pause and resume, while isForeground is cleared only by a check
 * posted to the main looper 1000 ms after a pause. The first created activity posts onAppLaunched
 * to the main thread, and addObserver replays current state to observers that join late.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object AppLifecycleDispatcher {

    abstract class LifecycleObserver {

        open fun onConfigurationChanged(newConfig: Configuration) {
        }

        open fun onLowMemory() {
        }

        open fun onCreated(activity: Activity) {
        }

        open fun onDestroyed(activity: Activity) {
        }

        open fun onPaused(activity: Activity) {
        }

        open fun onResumed(activity: Activity) {
        }

        open fun onLastActivityDestroyed() {
        }

        open fun onLastActivityPreDestroyed() {
        }

        open fun onBackground() {
        }

        open fun onForeground(activity: Activity) {
        }

        open fun onBackgroundUnsafe() {
        }

        open fun onForegroundUnsafe(activity: Activity) {
        }

        open fun onAppLaunched(restored: Boolean) {
        }

        open fun onAppLaunchPending() {
        }
    }

    /**
     * Copy-on-write list: each dispatch loop walks a snapshot, so an observer added or removed
     * inside a callback takes effect from the next event.
     */
    private val observers = CopyOnWriteArrayList<AppLifecycleDispatcher.LifecycleObserver>()
    private val TAG: String = this::class.java.simpleName
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    @Volatile
    private var isRegistered = false
    /**
     * Weak, so keeping the latest activity here does not stop it from being collected; the replay
     * in addObserver skips foreground events once it is gone.
     */
    private var activityRef: WeakReference<Activity> = WeakReference(null)
    /**
     * Goes up in onActivityCreated and down in onActivityDestroyed, so it counts live activities
     * rather than started ones.
     */
    private var startedActivityCount = 0
    private var resumedActivityCount = 0
    @Volatile
    private var isForeground = false
    @Volatile
    private var isForegroundUnsafe = false
    @Volatile
    private var launchPending = false

    /**
     * Replays current state to a late observer: onForeground and onForegroundUnsafe with the
     * current activity if still reachable, and onAppLaunchPending when register ran before any
     * activity was created. A duplicate, by equals, is logged and ignored.
     */
    fun addObserver(observer: AppLifecycleDispatcher.LifecycleObserver) {
        if (observers.contains(observer)) {
            Log.w(TAG, "observer is already added!")
            return
        }
        observers.add(observer)
        if (isForeground) {
            activityRef.get()?.let { observer.onForeground(it) }
        }
        if (!isForeground && launchPending) {
            observer.onAppLaunchPending()
        }
        if (isForegroundUnsafe) {
            activityRef.get()?.let { observer.onForegroundUnsafe(it) }
        }
    }

    fun register(app: Application) {
        // Later calls return here, so the callbacks are never registered twice and no event
        // reaches observers twice.
        if (isRegistered) {
            return
        }

        app.registerComponentCallbacks(ComponentCallbacksDispatcher())
        app.registerActivityLifecycleCallbacks(ActivityLifecycleDispatcher())
        isRegistered = true
        // Registered before any activity is created: the launch is pending until the first one is.
        if (startedActivityCount == 0) launchPending = true
    }

    val isInBackground: Boolean
        get() = !isForeground

    fun setCurrentActivity(activity: Activity) {
        // Called on each create and resume, so the reference follows the most recent of those
        // activities.
        activityRef = WeakReference(activity)
    }

    internal class ComponentCallbacksDispatcher : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            for (observer in AppLifecycleDispatcher.observers) {
                observer.onConfigurationChanged(newConfig)
            }
        }

        override fun onLowMemory() {
            for (observer in AppLifecycleDispatcher.observers) {
                observer.onLowMemory()
            }
        }
    }

    internal class ActivityLifecycleDispatcher : ActivityLifecycleAdapter() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Read before the increment, so only an activity that takes the count from 0 to 1
            // schedules onAppLaunched.
            val isStartedActivityOnly: Boolean = AppLifecycleDispatcher.startedActivityCount == 0
            AppLifecycleDispatcher.startedActivityCount++
            AppLifecycleDispatcher.launchPending = false
            AppLifecycleDispatcher.setCurrentActivity(activity)

            for (observer in AppLifecycleDispatcher.observers) {
                observer.onCreated(activity)
            }
            if (isStartedActivityOnly) {
                // Posted rather than called, so onAppLaunched runs after this onActivityCreated
                // and all its onCreated callbacks have returned.
                AppLifecycleDispatcher.handler.post { dispatchAppLaunch(savedInstanceState) }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            for (observer in AppLifecycleDispatcher.observers) {
                observer.onDestroyed(activity)
            }
            // Decremented only after onDestroyed is sent; reaching 0 means no created activity
            // remains.
            AppLifecycleDispatcher.startedActivityCount--
            if (AppLifecycleDispatcher.startedActivityCount == 0) {
                for (observer in AppLifecycleDispatcher.observers) {
                    observer.onLastActivityDestroyed()
                }
            }
        }

        override fun onActivityPreDestroyed(activity: Activity) {
            super.onActivityPreDestroyed(activity)
            // The counter is not yet decremented at this point, so 1 means the activity being
            // destroyed is the only one left.
            if (AppLifecycleDispatcher.startedActivityCount == 1) {
                for (observer in AppLifecycleDispatcher.observers) {
                    observer.onLastActivityPreDestroyed()
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
            AppLifecycleDispatcher.resumedActivityCount--
            for (observer in AppLifecycleDispatcher.observers) {
                observer.onPaused(activity)
            }
            // Updated at once: pausing the only resumed activity takes the count from 1 to 0 and
            // fires onBackgroundUnsafe immediately.
            AppLifecycleDispatcher.isForegroundUnsafe = AppLifecycleDispatcher.resumedActivityCount > 0
            if (!AppLifecycleDispatcher.isForegroundUnsafe) {
                Log.d(AppLifecycleDispatcher.TAG, "onAppBackgroundUnsafe!")
                for (observer in AppLifecycleDispatcher.observers) {
                    observer.onBackgroundUnsafe()
                }
            }

            // the non-"unsafe" foreground state is re-checked only after a delay
            AppLifecycleDispatcher.handler.postDelayed({ checkBackground() }, 1000L)
        }

        /**
         * Runs 1000 ms after each pause; if another activity has resumed meanwhile, the count is
         * above 0, isForeground stays true and onBackground is skipped. Example: A pauses (1 to 0)
         * and B resumes within the second (0 to 1), so observers get onBackgroundUnsafe and
         * onForegroundUnsafe but neither onBackground nor onForeground.
         */
        private fun checkBackground() {
            AppLifecycleDispatcher.isForeground = AppLifecycleDispatcher.resumedActivityCount > 0
            if (!AppLifecycleDispatcher.isForeground) {
                Log.d(AppLifecycleDispatcher.TAG, "onAppBackground!")
                for (observer in AppLifecycleDispatcher.observers) {
                    observer.onBackground()
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // Both flags are read before the count changes, so each foreground event fires only on
            // a false-to-true change.
            val isBackground = !AppLifecycleDispatcher.isForeground
            val isUnsafeBackground = !AppLifecycleDispatcher.isForegroundUnsafe
            AppLifecycleDispatcher.resumedActivityCount++
            AppLifecycleDispatcher.isForeground = AppLifecycleDispatcher.resumedActivityCount > 0
            // Set together with isForeground here, unlike on pause, where isForeground waits for
            // the delayed check.
            AppLifecycleDispatcher.isForegroundUnsafe = AppLifecycleDispatcher.resumedActivityCount > 0
            AppLifecycleDispatcher.setCurrentActivity(activity)

            for (observer in AppLifecycleDispatcher.observers) {
                observer.onResumed(activity)
            }
            if (isUnsafeBackground) {
                Log.d(AppLifecycleDispatcher.TAG, "onAppForegroundUnsafe!")
                for (observer in AppLifecycleDispatcher.observers) {
                    observer.onForegroundUnsafe(activity)
                }
            }
            // Skipped when the delayed check has not yet cleared isForeground, so a quick switch
            // between activities produces no onForeground.
            if (isBackground) {
                Log.d(AppLifecycleDispatcher.TAG, "onAppForeground!")
                for (observer in AppLifecycleDispatcher.observers) {
                    observer.onForeground(activity)
                }
            }
        }

        private fun dispatchAppLaunch(bundle: Bundle?) {
            // A non-null saved state means the first activity was recreated from saved instance
            // state rather than launched fresh.
            val isAppRestored = bundle != null
            Log.d(AppLifecycleDispatcher.TAG, "onAppLaunched restored $isAppRestored!")
            for (observer in AppLifecycleDispatcher.observers) {
                observer.onAppLaunched(isAppRestored)
            }
        }

    }
}
