/*
 * On DownloadManager's completion broadcast, looks up the download's status and passes it, with a
 * success flag, to DownloadHelper.deliverResult.
 */
package app.browser

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * DownloadManager's word that a download ended: DownloadHelper hands the download's result
 * (successful or not, with its status) to whoever waits for it.
 */
class DownloadCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return
        // Returns without delivering when the manager is unavailable, the query gives null, or no
        // row matches the id.
        val status = manager.query(DownloadManager.Query().setFilterById(id))?.use {
            if (it.moveToFirst()) it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) else null
        } ?: return
        // Delivers a pair: true only for STATUS_SUCCESSFUL, followed by the raw status code.
        DownloadHelper.deliverResult(id, (status == DownloadManager.STATUS_SUCCESSFUL) to status)
    }
}
