// Stand-in for the MyTracker analytics SDK (com.my.tracker), which no registry serves. It keeps what it is
// given in memory and sends nothing anywhere.
package com.my.tracker

import android.app.Application
import android.content.Context
import com.my.tracker.daldenix.MiniAppEvent
import java.util.UUID

object MyTracker {

    class TrackerParams {
        var customUserIds: Array<String>? = null
        var vkId: String? = null
    }

    private val trackerParams = TrackerParams()
    private val instanceId = UUID.randomUUID().toString()

    @JvmStatic
    var trackerId: String? = null
        private set

    /** Events tracked so far, as (name, params). */
    @JvmStatic
    val events: MutableList<Pair<String, Map<String, String>>> = mutableListOf()

    /** Mini-app events tracked so far. */
    @JvmStatic
    val miniAppEvents: MutableList<MiniAppEvent> = mutableListOf()

    /**
     * The Application argument is ignored here, whereas MyTracker itself starts tracking with it.
     */
    @JvmStatic
    fun initTracker(trackerId: String, app: Application) {
        this.trackerId = trackerId
    }

    @JvmStatic
    fun trackEvent(name: String, params: Map<String, String>) {
        events += name to params.toMap()
    }

    @JvmStatic
    fun trackMiniAppEvent(event: MiniAppEvent) {
        miniAppEvents += event
    }

    @JvmStatic
    fun getTrackerParams(): TrackerParams = trackerParams

    @JvmStatic
    fun getInstanceId(context: Context): String = instanceId
}
