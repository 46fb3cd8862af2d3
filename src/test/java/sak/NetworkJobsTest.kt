/*
 * Checks two parts of the network layer. An API call goes through SakClient to the test server,
 * and ResponseParser turns raw bodies into JSON objects or errors. tearDown clears the credentials
 * and restores the default client provider, because both are global in ApiConfig.
 */
package sak

import api.ApiException2
import apiserver.ApiServer
import app.core.ApiConfig
import app.core.AppContext
import app.core.ClientProvider
import com.vk.dto.common.id.UserId
import net.valnelor.JsonResponseConverter
import net.valnelor.ResponseParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import testkit.TestServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import users.UsersGetRequest
import xowner.XOwnerConfig

@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {

    private val server: ApiServer = TestServer.server

    @After
    fun tearDown() {
        ApiConfig.setCredentials(null, null)
        ApiConfig.setClientProvider(ClientProvider.Default())
    }

    /** The kit's own client carries API calls to the server, trusting it through the default trust. */
    @Test
    fun theKitClientCarriesApiCalls() {
        val user = server.addUser("Boris", "Kent")
        ApiConfig.setCredentials(server.issueToken(user), null)
        val client = SakClient(RuntimeEnvironment.getApplication(), false, XOwnerConfig(true, "7"))
        // Once the client is the global provider, the AppContext created below sends its request
        // through it.
        ApiConfig.setClientProvider(client)

        val users = AppContext().execute(UsersGetRequest(listOf(UserId(user))))

        assertEquals("Boris", users.single().firstName)
    }

    /** A non-object answer is wrapped as "root_response"; broken JSON is error -2 for its path. */
    @Test
    fun responseParserWrapsAndRejects() {
        val parser = ResponseParser(listOf(JsonResponseConverter()))

        // A JSON array is not an object, so it is wrapped under "root_response": "[1,2]" becomes
        // an array of length 2, and the text/plain body below is wrapped as a string.
        val wrapped = parser.parseResponse("[1,2]".byteInputStream(), "application/json; charset=utf-8", "m")!!
        assertEquals(2, wrapped.getJSONArray("root_response").length())
        assertEquals("plain", parser.parseResponse("plain".byteInputStream(), "text/plain", "m")!!.getString("root_response"))

        try {
            // An unclosed "{" fails to parse, giving code -2 and the method name passed in; fail()
            // runs only if nothing is thrown.
            parser.parseResponse("{".byteInputStream(), "application/json", "users.get")
            fail()
        } catch (e: ApiException2) {
            assertEquals(-2, e.errorCode())
            assertEquals("users.get", e.method)
        }
    }
}
