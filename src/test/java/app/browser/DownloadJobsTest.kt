/*
 * Starts DownloadHelper.download and observes its result, then uses the DownloadManager shadow to
 * find the enqueued request, mark it successful and broadcast its completion twice. The observer
 * must see exactly one value, the pair of true and STATUS_SUCCESSFUL.
 */
package app.browser

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Downloading a file for a mini-app; DownloadManager's completion gives the result. */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun downloadDeliversItsResultOnce() {
        val results = DownloadHelper.download(context, "https://localhost/report.pdf", "report.pdf").test()

        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Takes the first row of an unfiltered query, which relies on this download being the only
        // one enqueued.
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        // The status is set on the shadow request before the broadcast, so the helper reads
        // success when the broadcast arrives.
        shadowOf(manager).getRequest(id).let { shadowOf(it).status = DownloadManager.STATUS_SUCCESSFUL }
        val done = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(context.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
        // The same completion intent is sent twice; the single expected value shows the second one
        // adds nothing.
        context.sendBroadcast(done)
        context.sendBroadcast(done)
        // Runs the main looper so the queued broadcasts reach their receivers.
        shadowOf(Looper.getMainLooper()).idle()

        // assertValue fails on no value as well as on more than one.
        results.assertValue(true to DownloadManager.STATUS_SUCCESSFUL)
    }
}
