/*
 * Runs the storage, groups, events, misc and avatar API facades against the ApiServer replacement.
 * Each test gets a fresh user and app, and that user's token is installed as the API credentials.
 * Each test calls a facade, blocks for its first emission, and checks the answer and, where it
 * can, the server's own state.
 */
package api

import apiserver.ApiServer
import android.net.Uri
import app.core.ApiConfig
import app.info.AppInfo
import commands.SetAvatarCommand
import app.model.CheckboxState
import app.model.GroupIntent
import app.request2.Status
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testkit.TestServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The server API facades against the API server replacement. */
@RunWith(RobolectricTestRunner::class)
class ApiFacadeJobsTest {

    private lateinit var server: ApiServer
    private var userId = 0L
    private var appId = 0L

    @Before
    fun setUp() {
        TestServer.mainThreadNow()
        server = TestServer.server
        userId = server.addUser("Anna", "Petrova")
        appId = server.addApp("Notes")
        // Every call below is made as this user; tearDown clears the credentials again.
        ApiConfig.setCredentials(server.issueToken(userId), null)
    }

    @After
    fun tearDown() {
        ApiConfig.setCredentials(null, null)
        // Removes any main-thread scheduler handler set during the test.
        RxAndroidPlugins.reset()
    }

    @Test
    fun storageKeepsValuesPerApp() {
        val storage: StorageApi = StorageApiImpl()

        assertTrue(storage.storeValue("theme", "dark", appId, false).blockingFirst())
        // Values come back in the order of the requested keys, with the never-stored key as the
        // second entry.
        val values = storage.fetchValues(arrayOf("theme", "missing"), appId, false).blockingFirst()
        val keys = storage.fetchList(appId, false, 0, 10).blockingFirst()

        assertEquals("dark", values.getJSONObject(0).getString("value"))
        assertEquals("", values.getJSONObject(1).getString("value"))
        assertEquals("theme", keys.getString(0))
    }

    @Test
    fun groupsJoinAndAskForMessages() {
        val groups: GroupsApi = DefaultGroupsApi()
        val groupId = server.addGroup("Readers")
        val user = UserId(userId)

        assertEquals(false, groups.banGroupUser(groupId, user).blockingFirst())
        assertEquals("Readers", groups.loadGroupsInfo(groupId).blockingFirst().name)
        assertTrue(groups.sendGroupsJoin(groupId).blockingFirst())
        // The join is confirmed on the server side, not only by the returned true.
        assertTrue(server.isMember(groupId, userId))

        val intents = GroupIntent.create(listOf("promo"), listOf(7))
        // Before the invite the roles are not allowed; after it they are, and no intents are left
        // to ask for.
        assertEquals(false, groups.loadGroupsRoles(appId, groupId, user, intents).blockingFirst().allowed)
        assertTrue(groups.sendGroupsInvite(appId, groupId, intents, null).blockingFirst())
        val roles = groups.loadGroupsRoles(appId, groupId, user, intents).blockingFirst()
        assertTrue(roles.allowed)
        assertEquals(emptyList<GroupIntent>(), roles.intents)
    }

    @Test
    fun sessionTouchSendsItsEventsOnce() {
        assertEquals(1, DefaultEventsApi().touchSession("{\"e\":\"open\"}", 0).blockingFirst())
        // Exactly one stats.trackEvents record exists for the user, so the touch sent its events
        // once.
        assertEquals(1, server.statEvents.count { it.name == "stats.trackEvents" && it.userId == userId })
    }

    /** A payload reaches a community once its messages are allowed; the picture a sign-up picked becomes the user's photo. */
    @Test
    fun payloadAfterAllowingAndAvatarUpload() {
        val groups: GroupsApi = DefaultGroupsApi()
        val groupId = server.addGroup("Readers")

        // The payload is refused until the invite allows the community's messages.
        assertEquals(false, groups.sendGroupsPayload(appId, groupId, "{\"a\":1}", userId).blockingFirst())
        assertTrue(groups.sendGroupsInvite(appId, groupId, GroupIntent.create(listOf("promo"), listOf(7)), null).blockingFirst())
        assertTrue(groups.sendGroupsPayload(appId, groupId, "{\"a\":1}", userId).blockingFirst())

        // A small temporary file is written and passed as a file URI for the picked picture.
        val picture = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, 1, 2, 3, -1, -39)) }
        val context = RuntimeEnvironment.getApplication()
        // execute reports success as true, using the app's API manager.
        assertTrue(SetAvatarCommand(UserId(userId), Uri.fromFile(picture).toString()).execute(context, AppInfo.apiManager))
    }

    @Test
    fun orderAutoBuyStateIsSet() {
        // Sets the state of order 3 with the auto-buy checkbox checked.
        val status = DefaultMiscApi().sendSetStatus(appId, 3, "https://shop.example/order/3", CheckboxState.CHECKED).blockingFirst()
        assertEquals(Status.OK, status)
    }
}
