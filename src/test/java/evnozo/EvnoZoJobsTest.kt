package evnozo

import apiserver.ApiServer
import app.core.ApiConfig
import app.core.AppContext
import app.core.DeviceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvnoZoJobsTest {

    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = ApiServer.start()
        DeviceInfo.setApiHost(server.host)
    }

    @After
    fun tearDown() {
        server.stop()
        DeviceInfo.setApiHost(null)
        ApiConfig.setCredentials(null, null)
    }

    /** J7: an outside service is linked to the account and unlinked again; a second unlink is false. */
    @Test
    fun linksAndUnlinksAnOutsideService() {
        val user = server.addUser("Anna", "Lind")
        ApiConfig.setCredentials(server.issueToken(user), null)
        val api = AppContext()

        assertTrue(api.execute(ActivateEvnoZoService("code1", "client", "https://app.localhost/redirect", "mail_ru", null)))
        assertEquals(setOf("mail_ru"), server.linkedServices(user))

        assertTrue(api.execute(DeactivateEvnoZoService("mail_ru")))
        assertTrue(server.linkedServices(user).isEmpty())
        assertFalse(api.execute(DeactivateEvnoZoService("mail_ru")))
    }
}
