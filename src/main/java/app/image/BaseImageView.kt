/*
 * Creates the subclass's view through initImageView on the first read of view, then returns that
 * same instance.
 */
package app.image

import android.content.Context
import android.view.View

abstract class BaseImageView<V : View>(protected val context: Context) : ImageLoader<V> {
    private val viewDelegate = lazy(::initImageView)

    protected abstract fun initImageView(): V

    override val view: V
        get() = viewDelegate.value
}
