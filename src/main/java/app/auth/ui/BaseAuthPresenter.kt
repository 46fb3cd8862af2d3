package app.auth.ui

import android.content.Context
import androidx.annotation.StringRes
import authlib.AuthLibBridge
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Base of the auth screens' presenters: holds the attached view, the application context and the
 * subscriptions (those of the view end on detach, the others on destroy).
 */
abstract class BaseAuthPresenter<V : AuthView> : AuthPresenter<V> {

    protected val context: Context = AuthLibBridge.getAppContext()

    protected var view: V? = null
        private set

    private val disposables = CompositeDisposable()

    private val viewDisposables = CompositeDisposable()

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        viewDisposables.clear()
        view = null
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    protected fun getString(@StringRes resId: Int): String = context.getString(resId)

    protected fun addSubscription(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected fun addViewSubscription(disposable: Disposable) {
        viewDisposables.add(disposable)
    }
}
