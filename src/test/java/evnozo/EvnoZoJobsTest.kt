/*
 * Links a service to a user on the test server with ActivateEvnoZoService and unlinks it with
 * DeactivateEvnoZoService. After each call the test checks the server's record of the user's
 * linked services. Requests go through AppContext, using the user's token set globally in
 * ApiConfig, which tearDown clears.
 */
package evnozo

import apiserver.ApiServer
import app.core.ApiConfig
import app.core.AppContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testkit.TestServer
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvnoZoJobsTest {

    private val server: ApiServer = TestServer.server

    @After
    fun tearDown() {
        ApiConfig.setCredentials(null, null)
    }

    /** An outside service is linked to the account and unlinked again; a second unlink is false. */
    @Test
    fun linksAndUnlinksAnOutsideService() {
        val user = server.addUser("Anna", "Lind")
        // Every request from AppContext below carries this user's token; the second credential is
        // null.
        ApiConfig.setCredentials(server.issueToken(user), null)
        val api = AppContext()

        // The service code is issued by the server for this user and "mail_ru", and the activation
        // passes the same service name.
        assertTrue(api.execute(ActivateEvnoZoService(server.issueServiceCode(user, "mail_ru"), "client", "https://app.localhost/redirect", "mail_ru", null)))
        assertEquals(setOf("mail_ru"), server.linkedServices(user))

        assertTrue(api.execute(DeactivateEvnoZoService("mail_ru")))
        assertTrue(server.linkedServices(user).isEmpty())
        // Nothing is linked any more, so the second unlink returns false instead of throwing.
        assertFalse(api.execute(DeactivateEvnoZoService("mail_ru")))
    }
}
