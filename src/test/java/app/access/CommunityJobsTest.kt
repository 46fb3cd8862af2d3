/*
 * Checks the join-community feature against the test server. setUp signs a user in through the
 * kit's own auth bridge and installs a groups API. host swaps in a fake sheet that presses a
 * chosen button, and join runs JoinGroupHandler on the recording MiniAppPage bridge. The
 * assertions read the server's membership and the page's last reply, whose argument list holds the
 * feature's method first and then its payload or error code. host must be installed before join,
 * because the sheet is asked during execute.
 */
package app.access

import account.dto.ShortProfile
import androidx.fragment.app.Fragment
import api.DefaultGroupsApi
import app.access2.WebAppMethod
import app.apps.PermissionManager
import app.auth2.AccountManager
import app.auth2.PayCheckoutHandler
import app.core.ApiConfig
import app.webapp.BottomSheetInfo
import events.AdEventData.BridgeErrorCode
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.vk.dto.common.id.UserId
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappComponents
import superapp.bridge.SuperappHostBridge
import superapp.bridge.DefaultVkConnectAuthBridge
import testkit.TestServer

/** A mini-app page asks the user to join a community; the host's sheet decides. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {

    private val server = TestServer.server
    private var userId = 0L
    private var groupId = 0L
    private val page = MiniAppPage()
    /**
     * Counts the sheets shown. JUnit makes a new instance for each test, so every test starts at
     * 0.
     */
    private var sheets = 0

    /** The host's sheet, answered by [choice]. */
    private fun host(choice: (BottomSheetInfo.SheetListener) -> Unit) = ServiceLocator.setUiRouter(proxy<SuperappHostBridge> { m, args ->
        if (m.name == "showGroupAction") { sheets++; choice(args[1] as BottomSheetInfo.SheetListener) }
        // Every host call returns null. Only showGroupAction counts a sheet, and choice presses a
        // button on its second argument, the listener the handler waits on.
        null
    })

    @Before
    fun setUp() {
        TestServer.mainThreadNow()
        // The trampoline runs io work on the calling thread, so the join request has finished when
        // execute returns and the server can be read at once.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        userId = server.addUser("Olga", "Sokolova")
        groupId = server.addGroup("Chess club")
        val token = server.issueToken(userId)
        ApiConfig.setCredentials(token, null)
        // The kit's own auth bridge: the user is the one whose short profile the kit's sign-in stored.
        AccountManager.init(PayCheckoutHandler.Builder(RuntimeEnvironment.getApplication()).build())
        // Only the user id is filled in. The auth bridge set next takes the signed-in user from
        // this stored profile.
        AccountManager.userInfoStorage.setAuthData(ShortProfile(null, null, null, null, null, null, UserId(userId)))
        ServiceLocator.setAuth(DefaultVkConnectAuthBridge())
        // Only getLinks is answered, with a groups API; every other component lookup returns null.
        ServiceLocator.setApi(proxy<SuperappComponents> { m, _ -> if (m.name == "getLinks") DefaultGroupsApi() else null })
    }

    @After
    fun tearDown() {
        // Clears the stored profile and the credentials so the next test does not start as this
        // user.
        AccountManager.userInfoStorage.setAuthData(null)
        ApiConfig.setCredentials(null, null)
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * Each call builds a fresh handler, bound to the recording bridge and to a permission manager
     * that answers null. The payload names the group created in setUp.
     */
    private fun join() = JoinGroupHandler(Fragment()).also {
        it.init(page.bridge, proxy<PermissionManager> { _, _ -> null })
        it.execute("""{"group_id":$groupId}""")
    }

    @Test
    fun joinsOnceTheUserAgrees() {
        host { it.onPositive() }

        join()

        assertTrue(server.isMember(groupId, userId))
        assertEquals("sendEventSuccess" to WebAppMethod.JOIN_GROUP, page.replies.last().let { it.first to it.second[0] })
        assertTrue((page.replies.last().second[1] as JSONObject).getBoolean("result"))

        // This second join comes after membership. It must reply with success again without
        // showing a second sheet.
        join()

        assertEquals("a member is not asked again", 1, sheets)
        assertEquals("sendEventSuccess", page.replies.last().first)
    }

    @Test
    fun refusalIsUserDenied() {
        host { it.onNegative() }

        join()

        assertFalse(server.isMember(groupId, userId))
        // A refused sheet leaves membership unchanged, and the reply carries USER_DENIED as its
        // second argument.
        assertEquals(BridgeErrorCode.USER_DENIED, page.replies.last().second[1])
    }
}
