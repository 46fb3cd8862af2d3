/*
 * Runs a callback once, when this activity is destroyed, by registering lifecycle callbacks that
 * remove themselves after they fire. From API 29 the callbacks are registered on the activity
 * itself, which reports only its own events. Older versions register on the application, which
 * reports every activity, so the destroyed activity is first compared with the receiver.
 */
package app.ext

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle

fun Activity.doOnDestroy(callback: () -> Unit) {
    if (Build.VERSION.SDK_INT >= 29) {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) = Unit

            override fun onActivityStarted(activity: Activity) = Unit

            override fun onActivityDestroyed(activity: Activity) {
                callback()
                // Unregistering after the callback makes it fire only once and releases the
                // listener that holds the callback.
                unregisterActivityLifecycleCallbacks(this)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityStopped(activity: Activity) = Unit

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

            override fun onActivityResumed(activity: Activity) = Unit
        })
    } else {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityDestroyed(activity: Activity) {
                // Application-level callbacks hear about every activity, so another activity's
                // destruction must not trigger the callback or remove the listener.
                if (activity == this@doOnDestroy) {
                    callback()
                    application.unregisterActivityLifecycleCallbacks(this)
                }
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}
        })
    }
}
