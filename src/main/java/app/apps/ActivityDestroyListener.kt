/*
 * Disposes a disposable when one given activity is destroyed, via application-wide lifecycle
 * callbacks.
 */
package app.apps

import android.app.Activity
import io.reactivex.rxjava3.disposables.Disposable

internal class ActivityDestroyListener(
    private val activity: Activity,
    private val disposable: Disposable
) : LifecycleDisposer.ActivityCallbacksAdapter() {

    override fun onActivityDestroyed(activity: Activity) {
        // Callbacks arrive for every activity, so other activities are ignored.
        if (this.activity == activity) {
            this.activity.application.unregisterActivityLifecycleCallbacks(this)
            disposable.dispose()
        }
    }

}
