/*
 * Feeds hand-written zone JSON to WebActionParser and checks the type and fields it returns, and
 * checks the JSON Gson writes for a user-denied ClientError.
 */
package webaction

import com.google.gson.Gson
import error.ClientError
import error.ReasonUserDenied
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebActionJobsTest {

    /** A clickable zone's action turns into its web action; a page gets client errors as JSON. */
    @Test
    fun parsesZoneActionsAndWritesClientErrors() {
        // The negative owner_id is expected to be kept as is in the typed id, and the absent
        // product_id gives a null productId.
        val market = WebActionParser.parse(JSONObject("""{"action_type":"market_item","action":{"title":"Cup","owner_id":-5}}"""))
        market as WebActionMarketItem
        assertEquals("Cup", market.title)
        assertEquals(-5L, market.ownerId?.value)
        assertNull(market.productId)

        val error = JSONObject(Gson().toJson(ClientError(errorData = ClientError.ErrorData.ReasonUserDeniedValue(ReasonUserDenied()))))
        assertEquals("client_error", error.getString("error_type"))
        assertEquals(4, error.getJSONObject("error_data").getInt("error_code"))
    }

    /** Types without client behaviour keep their action; a missing action object is an error. */
    @Test
    fun keepsUnsupportedActionsAndRejectsMissingOnes() {
        val sticker = WebActionParser.parse(JSONObject("""{"action_type":"sticker","action":{"sticker_id":3}}"""))
        // The sticker action survives as raw JSON text that parses back to its sticker_id.
        assertEquals(3, JSONObject((sticker as RawWebAction).json).getInt("sticker_id"))
        // situational_theme parses to a TitledView even with no action object.
        assertTrue(WebActionParser.parse(JSONObject("""{"action_type":"situational_theme"}""")) is TitledView)

        // Parsing a mention without its action object must throw JSONException; getting past the
        // call fails the test.
        try {
            WebActionParser.parse(JSONObject("""{"action_type":"mention"}"""))
            throw AssertionError("no error")
        } catch (e: JSONException) {
        }
    }
}
