/*
 * Common base for web app access features: init supplies the bridge and permission manager,
 * execute starts a request, and subclasses may override the lifecycle hooks.
 */
package app.access

import android.content.Intent
import app.zalnotix.TitledView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.apps.PermissionManager
import chat.model.AdsState
import webbridge.ViewBridge

abstract class BaseAccessFeature {

    internal var bridge: ViewBridge? = null
        private set
    internal var permissionsHandler: PermissionManager? = null
        private set

    /**
     * Recomputed on each read from the bridge's presenter view; null when any link is missing,
     * which makes the subclasses' router?.add calls skip their requests.
     */
    val router: CompositeDisposable?
        get() {
            return bridge?.presenter?.view?.pageLoader
        }

    var analytics: AdsState? = null

    fun init(bridge: ViewBridge, permissionsHandler: PermissionManager) {
        this.bridge = bridge
        this.permissionsHandler = permissionsHandler
    }

    open fun onDataChanged(data: TitledView) = Unit

    abstract fun execute(response: String? = null)


    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

    open fun onRequestPermissionsResult(requestCode: Int,
                                        permissions: Array<out String>,
                                        grantResults: IntArray) = Unit

}
