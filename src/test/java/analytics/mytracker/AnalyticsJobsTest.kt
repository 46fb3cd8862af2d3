/*
 * Checks MyTrackerAnalytics against the state that the tracker library records: its id, the events
 * it logged with their parameters, and the user ids in its params. That state is static, so each
 * test begins by clearing it.
 */
package analytics.mytracker

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.my.tracker.MyTracker
import com.vk.dto.common.id.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.SuperappEventsBridge

@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {

    /**
     * Robolectric's application, used for initialisation and as the source of the expected package
     * name.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun clearTracker() {
        MyTracker.events.clear()
        MyTracker.getTrackerParams().customUserIds = null
        MyTracker.getTrackerParams().vkId = null
    }

    /** The tracker starts with its id, and events go out with the prefix and the package name. */
    @Test
    fun initialisesTheTrackerAndSendsPrefixedEvents() {
        val analytics = MyTrackerAnalytics(MyTrackerAnalyticsConfig(trackerId = "tracker-1", eventsNamePrefix = "T_"))

        analytics.initApplication(app)
        analytics.onUserSelected(UserId(5))

        assertEquals("tracker-1", MyTracker.trackerId)
        // Both names carry the configured "T_" prefix and appear in call order: initialise from
        // initApplication, then Login from onUserSelected.
        assertEquals(listOf("T_initialize", "T_Login"), MyTracker.events.map { it.first })
        assertEquals(app.packageName, MyTracker.events[1].second["pkg"])
        // The initialise event carries exactly these two parameters.
        assertEquals(setOf("device_id", "pkg"), MyTracker.events[0].second.keys)
    }

    /** A valid user id is added to the custom ids; the empty id (0) is ignored. */
    @Test
    fun onlyAValidUserIdReachesTheTrackerParams() {
        val analytics = MyTrackerAnalytics(MyTrackerAnalyticsConfig(trackerId = "tracker-1"))
        analytics.initApplication(app)

        analytics.onExtrasReceived(SuperappEventsBridge.ShareBundleFactory.createUserBundle(UserId.DEFAULT))
        assertNull(MyTracker.getTrackerParams().vkId)

        analytics.onExtrasReceived(SuperappEventsBridge.ShareBundleFactory.createUserBundle(UserId(42)))
        analytics.onExtrasReceived(SuperappEventsBridge.ShareBundleFactory.createUserBundle(UserId(43)))
        // vkId keeps only the latest id, while customUserIds collects each valid id in order.
        assertEquals("43", MyTracker.getTrackerParams().vkId)
        assertEquals(listOf("42", "43"), MyTracker.getTrackerParams().customUserIds!!.toList())
    }
}
