/*
 * Robolectric tests of request classes against the shared test server. setUp makes a fresh user
 * and sets an issued token as the credentials, so each request runs as that user. tearDown clears
 * the credentials and resets the Rx plugins. Each request is executed and read with blockingFirst,
 * or checked with a test observer for errors.
 */
package app.request2

import api.ApiException2
import api.NameApiImpl
import apiserver.ApiServer
import app.core.ApiConfig
import app.model.Gender
import app.request3.CanCreateEmailRequest
import app.request3.CreateEmailRequest
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testkit.TestServer
import org.robolectric.RobolectricTestRunner

/** The apps, email and name requests against the server. */
@RunWith(RobolectricTestRunner::class)
class AppsRequestsJobsTest {

    private lateinit var server: ApiServer
    /**
     * Id of the user created in setUp, who is the signed-in caller.
     */
    private var me = 0L

    @Before
    fun setUp() {
        TestServer.mainThreadNow()
        server = TestServer.server
        me = server.addUser("Ann", "Lee")
        ApiConfig.setCredentials(server.issueToken(me), null)
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
        ApiConfig.setCredentials(null, null)
    }

    @Test
    fun leaderboardRowsCarryTheirPlayersProfiles() {
        val app = server.addApp("Race", type = "html5_game")
        val bob = server.addUser("Bob", "Ray")
        server.setScore(app, me, 10)
        server.setScore(app, bob, 30)

        // Rows come back best score first: bob (30) gets place 1 and me (10) gets place 2, each
        // with the player's full name.
        val rows = GetLeaderboard(app, 1, 0).execute().blockingFirst()

        assertEquals(listOf(bob, me), rows.map { it.userId.value })
        assertEquals(listOf(1, 2), rows.map { it.place })
        assertEquals(listOf("Bob Ray", "Ann Lee"), rows.map { it.profile?.fullName })
    }

    @Test
    fun createdMailboxIsNoLongerFree() {
        // Creating the mailbox succeeds first, so checking the same name afterwards is refused.
        val created = CreateEmailRequest("annlee", true).execute().blockingFirst()
        assertEquals("ok", created.status)

        val again = CanCreateEmailRequest("annlee").execute().blockingFirst()

        assertNotEquals("ok", again.status)
        // A refused name comes with at least one suggestion.
        assertTrue(again.suggestions.isNotEmpty())
    }

    @Test
    fun nullSuggestionsAreLeftOut() {
        // Null entries are dropped while parsing: ["annlee1", null] becomes ["annlee1"].
        val answer = emaildata.EmailResponse.parse(org.json.JSONObject("""{"status":"exists","suggestions":["annlee1",null]}"""))
        assertEquals(listOf("annlee1"), answer.suggestions)
    }

    @Test
    fun namesAreCheckedAndTheirSexGuessed() {
        val names = NameApiImpl()

        // The full name "Anna Lee" is read as female, and "Ann" / "Lee" passes the validity check.
        assertEquals(Gender.FEMALE, names.parseFullName("Anna Lee").blockingFirst())
        assertTrue(names.isNameValid("Ann", "Lee").blockingFirst())
        // "R2 D2" is rejected with an ApiException2 error rather than false.
        names.isFullNameValid("R2 D2").test().await().assertError(ApiException2::class.java)
    }
}
