/*
 * Ties a disposable's lifetime to a BrowserView by handing it to the view's pageLoader. The nested
 * adapter gives lifecycle listeners such as ActivityDestroyListener a base to extend.
 */
package app.apps

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import browser.bridge.BrowserView
import io.reactivex.rxjava3.disposables.Disposable

internal class LifecycleDisposer {

    /**
     * A non-null browserView takes the disposable into its pageLoader; with a null view nothing is
     * attached and the disposable is left undisposed.
     */
    fun disposeWith(browserView: BrowserView?, disposable: Disposable) {
        val activity = browserView?.activity2 as? FragmentActivity
        if (browserView != null) {
            browserView.pageLoader.add(disposable)
        } else if (activity != null) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.application.registerActivityLifecycleCallbacks(
                    ActivityDestroyListener(activity, disposable)
                )
            } else {
                disposable.dispose()
            }
        }
    }

    /**
     * Every ActivityLifecycleCallbacks method has an empty body here, so a subclass overrides only
     * the events it handles.
     */
    open class ActivityCallbacksAdapter : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}

    }

}
