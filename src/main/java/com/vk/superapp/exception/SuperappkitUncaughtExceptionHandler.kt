/*
 * Chains two handlers. The kit's crash handler runs first, and runCatching swallows anything it
 * throws, so the previous handler still runs.
 */
package com.vk.superapp.exception

/**
 * Installed as the default handler by SuperappKitInitializer: hands a crash to the kit's crash handler, then
 * to the handler that was the default before.
 */
class SuperappkitUncaughtExceptionHandler(
    private val crashHandler: Thread.UncaughtExceptionHandler
) : Thread.UncaughtExceptionHandler {

    /**
     * Read when this object is constructed, so it must be built before it is installed as the
     * default.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread, e: Throwable) {
        runCatching { crashHandler.uncaughtException(t, e) }
        previous?.uncaughtException(t, e)
    }
}
