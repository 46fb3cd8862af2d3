/*
 * Bridges Android's DownloadManager to RxJava. download enqueues a request saved to the public
 * Downloads directory and returns a PublishSubject that deliverResult feeds with the Pair for that
 * DownloadManager id; callbacks links the two by id. saveFromBase64 instead decodes base64 text
 * and writes it into Downloads, through MediaStore on Android 10 and later and a file URI before
 * that, with the work deferred inside a Completable.
 */
package app.browser

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File

object DownloadHelper {
    /**
     * Pending download results keyed by DownloadManager id; an entry is removed when delivered or
     * by the handler registered through doOnDispose.
     */
    private val callbacks = HashMap<Long, PublishSubject<Pair<Boolean, Int>>>()

    /**
     * Throws IllegalStateException when the target can't be created or opened; through
     * saveFromBase64 that becomes the Completable's error.
     */
    private fun writeBase64File(context: Context, filename: String, base64: String) {
        val destination = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // insert returns null when MediaStore can't create the entry, which the elvis below
            // turns into an exception.
            context.contentResolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                android.content.ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, filename)
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
            )
        } else {
            @Suppress("DEPRECATION")
            Uri.fromFile(
                File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    filename
                )
            )
        } ?: throw IllegalStateException("Can't create file")

        val outputStream = context.contentResolver.openOutputStream(destination)
            ?: throw IllegalStateException("Can't open file")
        // Flag 0 is Base64.DEFAULT; malformed input makes decode throw IllegalArgumentException.
        outputStream.write(Base64.decode(base64, 0))
        outputStream.close()
    }

    private fun removeCallback(id: Long) {
        callbacks -= id
    }

    /**
     * The subject is stored before any subscriber exists; being a PublishSubject, it passes on
     * only results delivered after subscription.
     */
    fun download(context: Context, url: String, filename: String): Observable<Pair<Boolean, Int>> {
        val request = DownloadManager.Request(Uri.parse(url))
        @Suppress("DEPRECATION")
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.allowScanningByMediaScanner()
        val callback = PublishSubject.create<Pair<Boolean, Int>>()

        val downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

        // If the download service is missing, nothing is enqueued and deliverResult never reaches
        // the returned callback. DownloadCompleteReceiver delivers the result when it ends.
        return downloadManager?.let {
            val id = downloadManager.enqueue(request)
            callbacks[id] = callback
            // Disposing a subscription removes the entry, so a later deliverResult for this id
            // does nothing.
            callback.doOnDispose { removeCallback(id) }
        } ?: callback
    }

    fun saveFromBase64(
        context: Context,
        base64: String,
        filename: String,
    ): Completable {
        // fromAction runs the write only when the Completable is subscribed, on the subscribing
        // thread unless a scheduler is applied.
        return Completable.fromAction { writeBase64File(context, filename, base64) }
    }

    fun deliverResult(id: Long, result: Pair<Boolean, Int>) {
        // remove before onNext means each id receives at most one result; unknown or already
        // removed ids are ignored.
        callbacks.remove(id)?.onNext(result)
    }
}
