/*
 * Checks that ScreenResolver turns an app link or a screen name into the app and the URL its
 * screen will load, using apps and users registered on the test server. Resolution is an Rx
 * stream, read here with blockingFirst or a test observer. Failures arrive as
 * IllegalArgumentException errors in the stream rather than as thrown exceptions. One test also
 * builds the launch URL with AppLaunchData and fetches it over plain HTTP, to see that the server
 * redirects to the app's own page.
 */
package app.resolver

import apiserver.ApiServer
import app.core.ApiConfig
import app.presenter.AppLaunchData
import ct.TrackerInfo
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testkit.TestServer
import org.robolectric.RobolectricTestRunner
import routing.Destination
import java.net.HttpURLConnection
import java.net.URL

/** A link or screen name resolves to its mini app and the URL its screen loads. */
@RunWith(RobolectricTestRunner::class)
class MiniAppResolveJobsTest {

    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        TestServer.mainThreadNow()
        server = TestServer.server
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
        ApiConfig.setCredentials(null, null)
    }

    @Test
    fun linkToMiniAppResolvesToItsWebViewUrl() {
        val id = server.addApp("Shop", webviewUrl = "https://shop.example/index.html")

        // The link's path ends in app followed by the id, and that id is what identifies the app;
        // no referrer is passed.
        val result = ScreenResolver.resolve("https://superapp.example/app$id", null).blockingFirst()

        assertEquals(id, result.app.id)
        assertEquals("https://shop.example/index.html", result.embeddedUrl.viewUrl)
        // A plain app link with no community resolves to groupId 0.
        assertEquals(0L, result.groupId)

        val launch = AppLaunchData(Destination.App(result.app, null)).apply { listener = TrackerInfo("promo") }
        // The tracker's label becomes the URL fragment after the app path on the server's host.
        assertEquals("https://${server.host}/app$id#promo", launch.buildUrl())
        // What the screen's WebView gets at that URL: the app's page
        val page = (URL(launch.buildUrl()).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
        // Redirects are not followed, so the server's 302 status and its Location target stay
        // readable.
        assertEquals(302, page.responseCode)
        assertEquals("https://shop.example/index.html", page.getHeaderField("Location"))
    }

    @Test
    fun screenNameOfGameAsksForItsEmbeddedUrlWithTheRef() {
        server.addApp("Chess", type = "html5_game", webviewUrl = "https://chess.example/", screenName = "chess")
        // A user is signed in before resolving, since this case asks the server for the game's
        // embedded URL.
        ApiConfig.setCredentials(server.issueToken(server.addUser("Ann", "Lee")), null)

        val result = ScreenResolver.resolve("chess", "catalog").blockingFirst()

        assertEquals("Chess", result.app.title)
        // The URL keeps the app's own address and gains a query string whose ref parameter carries
        // the referrer passed to resolve.
        assertTrue(result.embeddedUrl.viewUrl, result.embeddedUrl.viewUrl.startsWith("https://chess.example/?"))
        assertTrue(result.embeddedUrl.viewUrl, result.embeddedUrl.viewUrl.contains("vk_ref=catalog"))
    }

    @Test
    fun screenNameOfUserIsNoAppScreen() {
        server.addUser(firstName = "Ann", lastName = "Lee", screenName = "ann")

        // A user's screen name yields no app. awaitDone caps the wait at 5 seconds, so a stuck
        // request fails the test instead of hanging it.
        val error = ScreenResolver.resolve("ann", null).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)

        error.assertError { it is IllegalArgumentException && it.message!!.startsWith("Can't resolve screen") }
    }

    @Test
    fun linkToOtherHostFailsWithoutRequest() {
        // There is no await here: the error is already present when test() subscribes, because a
        // foreign host is rejected before any request is made.
        ScreenResolver.resolve("https://other.example/app1", null).test()
            .assertError(IllegalArgumentException::class.java)
    }
}
