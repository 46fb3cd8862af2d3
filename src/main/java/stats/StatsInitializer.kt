/*
 * Each start builds a fresh filter, serializer and EventState and captures them in the handler
 * given to the global EventSender. They are used only on the single stats executor, so events are
 * handled in the order they were queued.
 */
package stats

import analytics.AddSakMobileStatEvents
import android.content.Context
import app.config.SuperAppConfig
import app.info.AppInfo
import app.stat2.EventState
import app.util.LogDispatcher
import events.EventSender

/**
 * Starts the kit's statistics: each event given to EventSender is checked by StatEventFilter,
 * serialized by StatEventSerializer (which chains it to the one before) and sent as
 * statEvents.addSAKMobile, one at a time on the stats thread. With statistics off nothing is sent.
 */
class StatsInitializer(
    private val context: Context,
    private val executorProvider: SuperAppConfig.ExecutorProvider
) {
    fun start(config: StatConfig) {
        if (!config.enabled) {
            // Clearing the handler also replaces any pipeline that an earlier start installed.
            EventSender.setHandler(null)
            return
        }
        val executor = executorProvider.newSingleThreadExecutor("SAK_stats")
        val filter = StatEventFilter()
        val serializer = StatEventSerializer()
        val state = EventState()
        EventSender.setHandler { event, _, time ->
            executor.execute {
                if (!filter.accepts(event, true)) return@execute
                val data = serializer.generate(time, event, state)
                // An empty serialization means nothing to send, so no request is made.
                if (data.data.isEmpty()) return@execute
                try {
                    AppInfo.apiManager.execute(AddSakMobileStatEvents("[${data.data}]"))
                } catch (e: Exception) {
                    // Failures are only logged; the event is not retried.
                    LogDispatcher.logException(e)
                }
            }
        }
    }
}
