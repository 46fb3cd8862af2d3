/*
 * Passes a WebView's chrome events to a mini-app browser callback and to a file chooser handler.
 * When progress reaches 100 it reports that the page finished loading. Each progress event also
 * records the WebView whose context the permission checks use, so a permission request that comes
 * before any progress event finds no view and grants nothing. Camera and microphone capture is
 * granted only when the app already holds the matching Android permission. File chooser requests,
 * and the activity results that answer them, go to the handler.
 */
package app.web.chrome

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import app.apps.BaseWebChromeClient
import app.apps.Logger
import app.superapp.browser.MiniAppBrowserView
import common.FileChooserHandler

class AppChromeClient(
    private val callback: MiniAppBrowserView.BrowserCallback,
    private val fileChooser: FileChooserHandler
) : BaseWebChromeClient() {

    /** The WebView this client reports for, whose context the permission checks use. */
    private var view: WebView? = null

    /**
     * hasRequestCode tells whether the handler claims a request code before a result is sent here.
     */
    fun handleActivityResult(requestCode: Int, isSuccess: Boolean, data: Intent?) {
        fileChooser.onActivityResult(requestCode, isSuccess, data)
    }

    fun handleFileChooserResult(
        isSuccess: Boolean,
        data: Intent?,
        onResult: (Uri) -> Unit = {}
    ) {
        // The handler takes the data before the success flag, and onResult does nothing by
        // default.
        fileChooser.chooseFiles(data, isSuccess, onResult)
    }

    fun hasRequestCode(requestCode: Int): Boolean =
        fileChooser.ownsRequestCode(requestCode)

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        this.view = view
        if (newProgress == 100) {
            callback.onLoadFinished()
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        request?.let { permissionRequest ->
            var granted = false
            val grantedPermissions = ArrayList<String>()
            val deniedPermissions = ArrayList<String>()
            // Only video and audio capture are checked, so any other resource is neither granted
            // nor reported. For example, a request for video capture and MIDI, with camera
            // permission held, grants video only.
            for (resource: String in request.resources) {
                if (resource == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                    // With no recorded view the check is false, so the camera is reported as
                    // denied.
                    val hasCameraPermission = view?.context?.let {
                        ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    } ?: false
                    if (hasCameraPermission) {
                        grantedPermissions.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    } else {
                        // Denied entries are Android permission names, not WebView resource names.
                        deniedPermissions.add(Manifest.permission.CAMERA)
                    }
                } else if (resource == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                    val hasAudioPermission = view?.context?.let {
                        ContextCompat.checkSelfPermission(it, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    } ?: false
                    if (hasAudioPermission) {
                        grantedPermissions.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                    } else {
                        deniedPermissions.add(Manifest.permission.RECORD_AUDIO)
                    }
                }
            }

            // The request is granted only when no app permission is missing;
            // otherwise the missing ones are reported and the default handling runs
            if (deniedPermissions.isEmpty()) {
                request.grant(grantedPermissions.toTypedArray())
                granted = true
            } else {
                callback.onPermissionsDenied(deniedPermissions)
            }

            if (granted) {
                Logger.instance.log("onPermissionRequest")
                return@onPermissionRequest
            }
        }
        // This runs for a null request or after a denial, and the base class then handles the
        // request.
        super.onPermissionRequest(request)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // The base result is ignored. Returning true means the chooser handler must later deliver
        // a result through filePathCallback.
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        fileChooser.openChooser(filePathCallback, fileChooserParams)
        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.let {
            // Logs the text, line number and source id of every console message.
            Logger.instance.log(
                "${it.message()}, ${it.lineNumber()}, ${it.sourceId()}"
            )
        }
        return super.onConsoleMessage(consoleMessage)
    }
}
