/*
 * Holds one shared TimeTracker for the kit's init. begin stores the elapsed-realtime clock, and
 * end logs the difference in milliseconds together with the package name.
 */
package com.vk.superapp.perf.time

import android.content.Context
import android.os.SystemClock
import app.util.LogDispatcher

/**
 * Times the kit's start (SuperappKitInitializer): begin() when it starts, end() when it is done; the
 * time is logged.
 */
object SuperAppKitPerformanceRouter {

    private val initTracker = TimeTracker("SuperappKit init")

    fun initTimeTracker(): TimeTracker = initTracker

    class TimeTracker(private val name: String) {
        private var startedAt = 0L

        fun begin() {
            // elapsedRealtime keeps counting across wall-clock changes, so the measured time is
            // not distorted by them.
            startedAt = SystemClock.elapsedRealtime()
        }

        fun end(context: Context) {
            // The logged figure is the time since the last begin; startedAt stays 0 until begin is
            // called.
            LogDispatcher.logDebug("$name (${context.packageName}): ${SystemClock.elapsedRealtime() - startedAt} ms")
        }
    }
}
