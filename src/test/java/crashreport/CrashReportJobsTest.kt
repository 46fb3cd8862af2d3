package crashreport

import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReportJobsTest {

    private val original = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    /** J55: enabling installs the crash handler once; a crash still reaches the handler before it. */
    @Test
    fun installsOnceAndPassesCrashesOn() {
        var seen: Throwable? = null
        val previous = Thread.UncaughtExceptionHandler { _, e -> seen = e }
        Thread.setDefaultUncaughtExceptionHandler(previous)

        CrashHandler.enable()
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        assertNotSame(previous, installed)
        CrashHandler.enable()
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler())

        val crash = IllegalStateException("boom")
        installed!!.uncaughtException(Thread.currentThread(), crash)
        assertSame(crash, seen)
    }
}
