/*
 * Adapts JalsaVelController's callback to the profile screen: each error kind becomes
 * view.showError with only the message text, and the throwable is dropped. When the flow finishes,
 * it reloads through refresh(false), so no loading indicator appears, and withDialog wraps each
 * request observable.
 */
package app.profile

import android.content.Context
import api.ApiResponse
import io.reactivex.rxjava3.core.Observable
import java.io.IOException
import app.auth.silent.JalsaVelController
import app.ui.util.withDialog

class ProfileLoadCallback(
    private val view: ProfileView,
    private val presenter: Refreshable
) : JalsaVelController.Callback() {
    override fun showErrorMessage(message: String) {
        view.showError(message)
    }

    override fun showNetworkError(error: IOException, errorMessage: String) {
        view.showError(errorMessage)
    }

    override fun showError(error: Throwable, errorMessage: String) {
        view.showError(errorMessage)
    }

    override fun onFlowFinished() {
        presenter.refresh(false)
    }

    override fun wrapObservable(
        context: Context,
        observable: Observable<ApiResponse>
    ): Observable<ApiResponse> {
        return observable.withDialog(context)
    }
}
