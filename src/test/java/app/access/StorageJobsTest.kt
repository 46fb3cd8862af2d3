package app.access

import api.StorageApiImpl
import app.core.ApiConfig
import events.AdEventData.BridgeErrorCode
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappComponents
import testkit.TestServer
import app.access2.WebAppMethod
import app.apps.PermissionManager

/** J31: a mini-app page keeps values in its key-value storage through the storage features. */
@RunWith(RobolectricTestRunner::class)
class StorageJobsTest {

    private var appId = 0L
    private val page = MiniAppPage()

    @Before
    fun setUp() {
        TestServer.mainThreadNow()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val server = TestServer.server
        appId = server.addApp("Notes")
        ApiConfig.setCredentials(server.issueToken(server.addUser("Ivan", "Orlov")), null)
        ServiceLocator.setApi(proxy<SuperappComponents> { m, _ -> if (m.name == "getNavigator") StorageApiImpl() else null })
    }

    @After
    fun tearDown() {
        ApiConfig.setCredentials(null, null)
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun <T : BaseAccessFeature> feature(f: T): T = f.also { it.init(page.bridge, proxy<PermissionManager> { _, _ -> null }) }

    @Test
    fun setGetAndListKeys() {
        feature(StorageSetHandler()).execute("""{"key":"level","value":"7","app_id":$appId}""")
        feature(StorageGetHandler()).execute("""{"keys":["level"],"app_id":$appId}""")
        feature(StorageGetKeysHandler()).execute("""{"app_id":$appId,"offset":0,"count":10}""")

        val (set, get, keys) = page.replies
        assertEquals(listOf("sendEventResult", WebAppMethod.STORAGE_SET, "owner"), listOf(set.first, set.second[0], set.second[2]))
        assertEquals(true, (set.second[1] as JSONObject).getBoolean("result"))
        val value = (get.second[1] as JSONObject).getJSONArray("keys").getJSONObject(0)
        assertEquals("level" to "7", value.getString("key") to value.getString("value"))
        assertEquals("callback", get.second[2])
        assertEquals("level", (keys.second[1] as JSONObject).getJSONArray("keys").getString(0))
    }

    @Test
    fun missingAppIdIsInvalidParams() {
        feature(StorageSetHandler()).execute("""{"key":"level","value":"7"}""")

        assertEquals(listOf("sendEventFailed", WebAppMethod.STORAGE_SET, BridgeErrorCode.INVALID_PARAMS), page.replies[0].let { listOf(it.first) + it.second.take(2) })
    }
}
