package app.bridge.handlers

import app.access2.WebAppMethod
import app.util.MainThread
import auth.AuthFieldType
import webbridge.ViewBridge

/**
 * Handler for various activity actions (open code reader, contacts, vmoji photo).
 */
open class ActivityActionHandler(open protected val bridge: ViewBridge) {

    /**
     * Open code reader screen.
     */
    fun openCodeReader(payload: String?) {
        // Mark as pending in adsState
        bridge.presenter?.adsState?.markPending(WebAppMethod.OPEN_CODE_READER.methodName)

        if (!bridge.checkParams(WebAppMethod.OPEN_CODE_READER, payload)) return

        // Run the handler on the main thread
        MainThread.runNow {
            bridge.presenter?.permissions?.getHandler(AuthFieldType.OPEN_CODE_READER)?.execute(null)
        }
    }

    /**
     * Open contacts screen.
     */
    fun openContacts(payload: String?) {
        // Mark as pending in adsState
        bridge.presenter?.adsState?.markPending(WebAppMethod.OPEN_CONTACTS.methodName)

        // Only openContacts checks isBlocked; the other two actions skip it.
        if (bridge.isBlocked(WebAppMethod.OPEN_CONTACTS)) return
        if (!bridge.checkParams(WebAppMethod.OPEN_CONTACTS, payload)) return

        // Run the handler on the main thread
        MainThread.runNow {
            bridge.presenter?.permissions?.getHandler(AuthFieldType.OPEN_CONTACTS)?.execute(null)
        }
    }

    /**
     * Upload vmoji photo.
     */
    fun uploadVmojiPhoto(payload: String?) {
        // Mark as pending in adsState
        bridge.presenter?.adsState?.markPending(WebAppMethod.VMOJI_UPLOAD_PHOTO.methodName)

        if (!bridge.checkParams(WebAppMethod.VMOJI_UPLOAD_PHOTO, payload)) return

        // Run the handler on the main thread
        MainThread.runNow {
            // Unlike the other actions, the raw payload goes to the handler, which is expected to
            // parse it.
            bridge.presenter?.permissions?.getHandler(AuthFieldType.OPEN_VMOJI_CAPTURE)?.execute(payload)
        }
    }
}
