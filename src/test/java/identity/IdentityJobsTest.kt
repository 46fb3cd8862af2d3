/*
 * Drives the identity-card requests through AppContext against the shared test server, signed in
 * as a new user in each test. setUp issues a token for a newly added user before any request runs,
 * and tearDown clears the credentials, so no two tests share a signed-in user. Each test reads the
 * card back with GetCardRequest to check what the add, edit and delete requests stored.
 */
package identity

import apiserver.ApiServer
import app.core.ApiConfig
import app.core.AppContext
import app.identity.model.WebIdentityLabel
import identity.request.AddEmailRequest
import identity.request.AddPhoneRequest
import identity.request.DeletePhoneRequest
import identity.request.EditPhoneRequest
import identity.request.GetCardRequest
import identity.request.GetLabelsRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testkit.TestServer
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdentityJobsTest {

    private val server: ApiServer = TestServer.server
    private val api = AppContext()

    @Before
    fun setUp() {
        ApiConfig.setCredentials(server.issueToken(server.addUser("Vera", "Holm")), null)
    }

    @After
    fun tearDown() {
        ApiConfig.setCredentials(null, null)
    }

    /** A phone is added under a known label, edited, shown on the card and deleted. */
    @Test
    fun editsThePhonesOfTheIdentityCard() {
        // Takes the first label the server lists for phones; first() throws NoSuchElementException
        // if the server lists none.
        val label = api.execute(GetLabelsRequest("phone")).first()

        val added = api.execute(AddPhoneRequest(label, "+7 900 111-22-33"))
        // The number comes back as digits only, with the plus sign, spaces and dashes dropped.
        assertEquals("79001112233", added.number)
        val edited = api.execute(EditPhoneRequest(added.phoneId, label, "+7 900 444-55-66"))
        // single() fails if the edit added a second phone instead of replacing the first one under
        // the same id.
        assertEquals("79004445566", api.execute(GetCardRequest()).phones.single().number)
        assertEquals(added.phoneId, edited.phoneId)

        assertTrue(api.execute(DeletePhoneRequest(added.phoneId)))
        assertTrue(api.execute(GetCardRequest()).phones.isEmpty())
    }

    /** A label not yet known is sent by name and comes back as the item's label on the card. */
    @Test
    fun sendsANewLabelByName() {
        // Id 0 with a name is how a label not yet on the server is sent; the card must then carry
        // it with a positive id.
        api.execute(AddEmailRequest(WebIdentityLabel(0, "Work"), "vera@example.org"))

        val email = api.execute(GetCardRequest()).emails.single()
        assertEquals("Work", email.label.name)
        assertTrue(email.label.id > 0)
    }
}
