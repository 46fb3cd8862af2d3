package app.access

import app.superapp.browser.BrowserPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testkit.TestServer

/** J33: a mini-app that holds the email permission gets the user's email. */
@RunWith(RobolectricTestRunner::class)
class UserDataJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun grantedAppGetsTheEmail() {
        val userId = BrowserPage.signIn("Vera", "Holm")
        val app = BrowserPage.serverApp("Tickets")
        TestServer.server.grantScopes(userId, app.id, "email")
        val page = BrowserPage(app)

        page.call("VKWebAppGetEmail")

        assertEquals("VKWebAppGetEmailResult", page.type())
        assertEquals("vera@mail.example", page.data().getString("email"))
        page.close()
    }
}
