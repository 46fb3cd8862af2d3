/*
 * Checks that building the kit's uncaught-exception handler installs a CrashHandler as the thread
 * default. It also checks that enabling the reports keeps that same instance in place, and that a
 * crash passed to the kit's handler reaches the handler that was the default before. The default
 * at the time the test instance is built is restored after each test, so the global does not carry
 * over to other tests.
 */
package crashreport

import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.vk.superapp.exception.SuperappkitUncaughtExceptionHandler
import crash.CrashHandlerFactory

@RunWith(RobolectricTestRunner::class)
class CrashReportJobsTest {

    /**
     * Read when the test instance is created, before the test sets its own default.
     */
    private val original = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    /**
     * The kit's crash handler, as SuperappKitInitializer installs it, enables the crash reports
     * once; a crash goes through the kit's handler and the reports to the handler before them.
     */
    @Test
    fun installsOnceAndPassesCrashesOn() {
        var seen: Throwable? = null
        val previous = Thread.UncaughtExceptionHandler { _, e -> seen = e }
        // previous must already be the default when the kit's handler is built, since the crash is
        // expected to reach it.
        Thread.setDefaultUncaughtExceptionHandler(previous)

        val kitHandler = SuperappkitUncaughtExceptionHandler(CrashHandlerFactory.create(RuntimeEnvironment.getApplication()))
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(installed is CrashHandler)
        CrashHandler.enable()
        // enable leaves the installed instance as the default and does not wrap it again.
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler())

        val crash = IllegalStateException("boom")
        kitHandler.uncaughtException(Thread.currentThread(), crash)
        // The same exception object reaches the earlier handler.
        assertSame(crash, seen)
    }
}
