/*
 * Starts the stats kit against the test server, records one screen and one event of the
 * registration funnel, and waits for both to arrive as stat events. Only events posted after the
 * test began are counted, judged both by their index in the server's list and by their timestamp.
 * The test then checks that the two share the screen's type and are linked through prev_event_id.
 */
package app.tracking

import app.util.ExecutorFactory
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stats.AuthEvent
import stats.AuthSupportType
import stats.StatConfig
import stats.StatsInitializer
import events.EventSender
import testkit.TestServer

@RunWith(RobolectricTestRunner::class)
class FunnelStatsJobsTest {

    @After
    fun tearDown() {
        // Resets EventSender's handler to null after each test, whatever the test set it to.
        EventSender.setHandler(null)
    }

    /**
     * Screens and events of the auth funnel reach the server as SAK stat events of that
     * screen, each one naming the event before it.
     */
    @Test
    fun funnelScreenAndEventReachTheServerChained() {
        val server = TestServer.server
        // Events already on the server are skipped by position. The since value below is
        // milliseconds times 1000, the unit the events' timestamp field is compared in.
        val before = server.statEvents.size
        // The kit's own statistics, queued by earlier tests, may still arrive: only events made from here on count.
        val since = System.currentTimeMillis() * 1000
        StatsInitializer(RuntimeEnvironment.getApplication(), ExecutorFactory()).start(StatConfig(true))
        RegistrationFunnelTracker.restoreState(RuntimeEnvironment.getApplication(), null)

        RegistrationFunnelTracker.trackScreen(AuthSupportType.AUTH_PASSWORD)
        RegistrationFunnelTracker.trackEvent(AuthEvent.AuthEventType.INCORRECT_PASSWORD)

        // Polls every 50 ms for up to 10 seconds, because sending happens off the test thread. If
        // fewer than two events arrive, the size check below fails.
        val deadline = System.currentTimeMillis() + 10_000
        // Each addSAKMobile request carries a JSON array of events. Only its first entry is read,
        // and entries older than since are dropped.
        fun sent() = server.statEvents.drop(before)
            .filter { it.name == "statEvents.addSAKMobile" }
            .map { JSONArray(it.params.getValue("events")).getJSONObject(0) }
            .filter { it.getString("timestamp").toLong() >= since }
        while (sent().size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val sent = sent()

        assertEquals(2, sent.size)
        assertEquals(listOf("AUTH_PASSWORD", "AUTH_PASSWORD"), sent.map { it.getString("type") })
        // The event names the screen event sent before it through prev_event_id, and that is how
        // the funnel chains them.
        assertEquals(sent[0].getInt("id"), sent[1].getInt("prev_event_id"))
        assertEquals(
            "INCORRECT_PASSWORD",
            sent[1].getJSONObject("type_action").getJSONObject("authEvent").getString("type")
        )
    }
}
