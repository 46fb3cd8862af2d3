/*
 * Tests AppLogger.archive over a temporary folder. archive registers a callback and starts the
 * job. It then waits on a latch for up to ten seconds for onArchiveFinished, removes the callback,
 * and returns the reported path and outcome. The tests then check the zip's entries and what is
 * left in the cache folder.
 */
package app.archive

import config.CacheSettings
import logging.AppLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class ArchiveJobsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private fun archive(settings: CacheSettings): Pair<String, Boolean> {
        val done = CountDownLatch(1)
        // The callback writes this before countDown, so the value is visible here once await
        // returns.
        var result: Pair<String, Boolean>? = null
        val listener = object : ArchiveCreator.Callback {
            override fun onArchiveFinished(sourcePath: String, success: Boolean) {
                result = sourcePath to success
                done.countDown()
            }
        }
        AppLogger.addArchiveListener(listener)
        AppLogger.archive(settings)
        // Fails the test instead of hanging when no finish is reported within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        AppLogger.removeArchiveListener(listener)
        // Never null after a successful await, since the callback sets it before counting down.
        return result!!
    }

    /** The logger archives the cache: the cache files of 4 bytes and more are zipped; the other cached files are removed. */
    @Test
    fun zipsTheCacheAndRemovesTheOtherFiles() {
        val root = tmp.newFolder("root")
        val cache = File(root, "logs").apply { mkdirs() }
        File(cache, "a.log").writeText("first log")
        File(cache, "sub").mkdirs()
        File(cache, "sub/b.log").writeText("second")
        // Two bytes, under the four-byte threshold, so this file is removed rather than zipped.
        File(cache, "tiny.log").writeText("ab")

        val (path, ok) = archive(CacheSettings(root, "logs", "logs.zip"))

        assertTrue(ok)
        assertEquals(File(cache, "logs.zip").path, path)
        // Only the archive itself remains in the cache folder; the sub folder and the small file
        // are gone.
        assertEquals(listOf("logs.zip"), cache.list()!!.toList())
        val names = ZipFile(path).use { zip -> zip.entries().toList().map { it.name }.sorted() }
        // Entry names start with "/logs/", the cache folder's name, and keep their sub folders.
        assertEquals(listOf("/logs/a.log", "/logs/sub/b.log"), names)
    }

    /** Nothing worth packing: no archive, failure reported. */
    @Test
    fun reportsFailureWhenOnlyTinyFilesAreCached() {
        val root = tmp.newFolder("root")
        val cache = File(root, "logs").apply { mkdirs() }
        // Three bytes and the only file, so nothing gets zipped.
        File(cache, "tiny.log").writeText("abc")

        val (path, ok) = archive(CacheSettings(root, "logs", "logs.zip"))

        assertFalse(ok)
        // The reported path still names the zip's location even though no file was made.
        assertFalse(File(path).exists())
        assertEquals(0, cache.list()!!.size)
    }
}
