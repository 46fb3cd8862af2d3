package oauth2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import api.ApiResponse
import app.auth2.AuthLib
import app.auth2.AuthListener
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import oauth.OAuthService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The external ID app's round trip: the auth activity opens the ID app through VkEvnoZoActivity and signs in with what it returns. */
@RunWith(RobolectricTestRunner::class)
class ExternalAuthJobsTest {

    private val server = AuthTestKit.server
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<ApiResponse>()
    private val listener = object : AuthListener {
        override fun onAuthResult(authResult: ApiResponse) {
            results += authResult
        }
    }

    @Before
    fun setUp() {
        AuthTestKit.start()
        AuthLib.addCallback(listener)
    }

    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        RxAndroidPlugins.reset()
    }

    /** The ID app's sign-in opened as the auth router opens it; returns the auth activity and the started round-trip activity. */
    private fun openIdApp(): Pair<ActivityController<DefaultAuthActivity>, ActivityController<Activity>> {
        val args = OAuthService.createStartArgBundle(AuthSource.PackageSource("com.example.idapp"))
        assertTrue(il.IdentityState.oAuthLauncher().authenticate(OAuthService.VK, app, args))
        val auth = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val roundTrip = shadowOf(auth.get()).nextStartedActivityForResult
        assertEquals(2324, roundTrip.requestCode)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(roundTrip.intent.component!!.className) as Class<Activity>
        return auth to Robolectric.buildActivity(type, roundTrip.intent).setup()
    }

    /** The ID app redirects back with [payload]; the round trip's result goes to the auth activity. */
    private fun redirect(auth: DefaultAuthActivity, roundTrip: ActivityController<Activity>, idAppUri: Uri, payload: JSONObject): Intent {
        val back = Uri.parse(idAppUri.getQueryParameter("redirect_uri")).buildUpon().appendQueryParameter("payload", payload.toString()).build()
        roundTrip.newIntent(Intent(Intent.ACTION_VIEW, back))
        val shadow = shadowOf(roundTrip.get())
        assertTrue(roundTrip.get().isFinishing)
        shadowOf(auth).receiveResult(roundTrip.get().intent, shadow.resultCode, shadow.resultIntent)
        return shadow.resultIntent
    }

    /** J6: the ID app is opened with the attempt's uuid; the token it returns for that uuid signs its user in. */
    @Test
    fun j6_idAppTokenForTheAttemptSignsInItsUser() {
        val userId = server.addUser("Lev", "Grom")
        val (auth, roundTrip) = openIdApp()
        val idApp = shadowOf(roundTrip.get()).nextStartedActivity.data!!
        assertEquals("com.example.idapp", idApp.scheme)
        val uuid = idApp.getQueryParameter("uuid")!!

        val token = server.issueSilentToken(userId, uuid)
        redirect(auth.get(), roundTrip, idApp, JSONObject().put("uuid", uuid).put("token", token).put("ttl", 600)
            .put("user", JSONObject().put("id", userId).put("first_name", "Lev").put("last_name", "Grom")))
        AuthTestKit.waitFor { results.isNotEmpty() }

        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
        assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).resultCode)
    }

    /** A token returned for another attempt's uuid is rejected as invalid_uuid and signs nobody in. */
    @Test
    fun tokenOfAnotherAttemptIsRejected() {
        val userId = server.addUser("Ada", "Kern")
        val (auth, roundTrip) = openIdApp()
        val idApp = shadowOf(roundTrip.get()).nextStartedActivity.data!!
        val token = server.issueSilentToken(userId, "other-attempt")

        val result = redirect(auth.get(), roundTrip, idApp, JSONObject().put("uuid", "other-attempt").put("token", token))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(ExternalAuthResult.Fail("invalid_uuid"), ExternalAuthResult.fromIntent(result))
        assertTrue(results.isEmpty())
    }
}
