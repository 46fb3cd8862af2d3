/*
 * Connects a page's file request to the fragment's activity result. openChooser keeps the page's
 * callback and starts the chooser; the fragment forwards its result to onActivityResult, which
 * answers the callback through chooseFiles. At most one callback is pending at a time, and each
 * one is answered at most once and then dropped.
 */
package common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.fragment.app.Fragment

/**
 * Opens the system file chooser for a page's file input from [fragment] under [requestCode], and
 * hands the picked files back to the page's callback.
 */
class FileChooserHandler(
    private val fragment: Fragment,
    private val requestCode: Int
) {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Lets the fragment tell this handler's results apart from its other request codes.
     */
    fun ownsRequestCode(requestCode: Int): Boolean = requestCode == this.requestCode

    /**
     * Keeps the page's callback, answering a callback still waiting with null first, and starts
     * the chooser; a chooser that cannot start answers null at once.
     */
    fun openChooser(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        // Without page params, the fallback chooser accepts any openable file of any type.
        val intent = params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
        try {
            fragment.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            // Answers the callback that was just stored with null, so the page's input is not left
            // waiting.
            chooseFiles(null, false)
        }
    }

    fun onActivityResult(requestCode: Int, isSuccess: Boolean, data: Intent?) {
        if (ownsRequestCode(requestCode)) {
            chooseFiles(data, isSuccess)
        }
    }

    /**
     * Gives the page the picked files (null when cancelled) and passes each one to [onResult].
     */
    fun chooseFiles(data: Intent?, isSuccess: Boolean, onResult: (Uri) -> Unit = {}) {
        // A cancelled result gives null rather than an empty array, and so does a successful
        // result with no data.
        val uris = if (isSuccess) pickedUris(data) else null
        filePathCallback?.onReceiveValue(uris)
        // Cleared so that a later result cannot answer the same callback a second time.
        filePathCallback = null
        uris?.forEach(onResult)
    }

    private fun pickedUris(data: Intent?): Array<Uri>? {
        val clip = data?.clipData
        // clipData is checked first because a multi-select result carries every pick there. For
        // example, three picked files give a 3-element array.
        if (clip != null) {
            return Array(clip.itemCount) { clip.getItemAt(it).uri }
        }
        return data?.data?.let { arrayOf(it) }
    }
}
