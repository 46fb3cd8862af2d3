/*
 * Covers the key-value storage features in two ways. setGetAndListKeys drives a real BrowserPage
 * for a server app through its bridge calls. missingAppIdIsInvalidParams runs StorageSetHandler
 * directly on the recording MiniAppPage. setUp creates the app and signs a user in before either
 * path, and tearDown signs out.
 */
package app.access

import app.superapp.browser.BrowserPage
import events.AdEventData.BridgeErrorCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testkit.TestServer
import app.access2.WebAppMethod
import app.apps.PermissionManager

/** A mini-app page keeps values in its key-value storage. */
@RunWith(RobolectricTestRunner::class)
class StorageJobsTest {

    private var appId = 0L
    private val page = MiniAppPage()

    @Before
    fun setUp() {
        appId = TestServer.server.addApp("Notes")
        BrowserPage.signIn("Ivan", "Orlov")
    }

    @After
    fun tearDown() = BrowserPage.signOut()

    /**
     * Binds any feature to the recording page bridge and to a permission manager answering null.
     * It returns the same feature so execute can be chained.
     */
    private fun <T : BaseAccessFeature> feature(f: T): T = f.also { it.init(page.bridge, proxy<PermissionManager> { _, _ -> null }) }

    /** As the page calls it: set a value, read it back, list the keys. */
    @Test
    fun setGetAndListKeys() {
        // This local BrowserPage shadows the page field; only feature uses the field.
        val page = BrowserPage(BrowserPage.app(appId, "Notes"))

        page.call("VKWebAppStorageSet", """{"key":"level","value":"7","app_id":$appId,"request_id":"s1"}""")
        assertEquals("VKWebAppStorageSetResult" to true, page.type() to page.data().getBoolean("result"))
        // The request_id sent with the call is echoed back in the result.
        assertEquals("s1", page.data().getString("request_id"))

        page.call("VKWebAppStorageGet", """{"keys":["level"],"app_id":$appId}""")
        // StorageGet answers with a keys array of key/value objects, here a single one for level.
        val value = page.data().getJSONArray("keys").getJSONObject(0)
        assertEquals("level" to "7", value.getString("key") to value.getString("value"))

        page.call("VKWebAppStorageGetKeys", """{"app_id":$appId}""")
        assertEquals("VKWebAppStorageGetKeysResult", page.type())
        assertEquals("level", page.data().getJSONArray("keys").getString(0))
        page.close()
    }

    @Test
    fun missingAppIdIsInvalidParams() {
        feature(StorageSetHandler()).execute("""{"key":"level","value":"7"}""")

        // The reply is reduced to its name plus its first two arguments: sendEventFailed,
        // STORAGE_SET and INVALID_PARAMS, because the payload has no app_id.
        assertEquals(listOf("sendEventFailed", WebAppMethod.STORAGE_SET, BridgeErrorCode.INVALID_PARAMS), page.replies[0].let { listOf(it.first) + it.second.take(2) })
    }
}
