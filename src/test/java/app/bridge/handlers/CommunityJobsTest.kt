package app.bridge.handlers

import api.DefaultGroupsApi
import api.DefaultMiscApi
import app.access2.WebAppMethod
import app.core.ApiConfig
import app.model.WebApiApplication
import browser.bridge.BrowserView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappComponents
import testkit.TestServer
import webbridge.ViewBridge
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** J32, J35: a mini-app page asks about a community and about its scopes. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {

    private val server = TestServer.server
    private val replies = LinkedBlockingQueue<Pair<WebAppMethod, Any?>>()
    private var app: WebApiApplication? = null

    private val presenter = proxy(BrowserView.BrowserPresenter::class.java) { name, _ -> if (name == "getAppInfo") app else null }

    /** A page bridge that takes every request and records the replies. */
    private val bridge = proxy(ViewBridge::class.java) { name, args ->
        when (name) {
            "getPresenter" -> presenter
            "acceptRequest", "checkPermission" -> true
            "sendResult", "sendEventSuccess", "sendEventFailed", "sendError" -> replies.add(args[0] as WebAppMethod to args[1])
            else -> null
        }
    }

    @Before
    fun setUp() {
        TestServer.mainThreadNow()
        val userId = server.addUser("Olga", "Berg")
        ApiConfig.setCredentials(server.issueToken(userId), null)
        val appId = server.addApp("Notes")
        server.grantScopes(userId, appId, "friends")
        app = WebApiApplication.parse(JSONObject().put("id", appId).put("title", "Notes"))
        ServiceLocator.setApi(proxy(SuperappComponents::class.java) { name, _ ->
            when (name) {
                "getLinks" -> DefaultGroupsApi()
                "getCurrency" -> DefaultMiscApi()
                else -> null
            }
        })
    }

    @Test
    fun groupInfoComesBackForTheGroupId() {
        val groupId = server.addGroup("Readers")

        CommunityMethods(bridge, AuthDelegate(bridge)).getGroupInfo("""{"group_id":$groupId}""")

        val (method, data) = replies.poll(10, TimeUnit.SECONDS)!!
        assertEquals(WebAppMethod.GET_GROUP_INFO, method)
        assertEquals("Readers", (data as JSONObject).getString("name"))
    }

    @Test
    fun allowedScopesAreCheckedOneByOne() {
        AuthDelegate(bridge).checkAllowedScopes("""{"scopes":"friends, photos"}""")

        val (method, data) = replies.poll(10, TimeUnit.SECONDS)!!
        assertEquals(WebAppMethod.CHECK_ALLOWED_SCOPES, method)
        val result = (data as JSONObject).getJSONArray("result")
        assertEquals(mapOf("friends" to true, "photos" to false), result.toMap())
    }

    private fun JSONArray.toMap() = (0 until length()).associate { getJSONObject(it).let { o -> o.getString("scope") to o.getBoolean("allowed") } }

    @Suppress("UNCHECKED_CAST")
    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args -> answer(m.name, args ?: emptyArray()) } as T
}
