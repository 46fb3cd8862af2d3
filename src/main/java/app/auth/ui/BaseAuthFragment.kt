/*
 * The analytics screen that BaseFragment reports comes from getAuthSource, so a step only
 * overrides getAuthSource; both return null by default.
 */
package app.auth.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import stats.AuthSupportType

/**
 * Base of the auth step screens: they name the step for the stats (getAuthSource) and lock their
 * inputs while a request runs (setLoading).
 */
abstract class BaseAuthFragment<P : AuthPresenter<*>> : BaseFragment<P>() {

    open fun getAuthSource(): AuthSupportType? = null

    override fun getAnalyticsScreen(): AuthSupportType? = getAuthSource()

    open fun setLoading(isLoading: Boolean) {}

    /**
     * The step's layout, with its own error area.
     */
    protected fun LayoutInflater.inflateWithError(container: ViewGroup?, @LayoutRes layoutRes: Int): View =
        inflate(layoutRes, container, false)
}
