package app.browser

import android.app.DownloadManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J62: downloading a file for a mini-app. */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun downloadDeliversItsResultOnce() {
        val results = DownloadHelper.download(context, "https://localhost/report.pdf", "report.pdf").test()

        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        DownloadHelper.deliverResult(id, true to 8)
        DownloadHelper.deliverResult(id, false to 16)

        results.assertValue(true to 8)
    }
}
