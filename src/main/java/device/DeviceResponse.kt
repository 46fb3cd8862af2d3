package device

import org.json.JSONObject

/**
 * The whole JSON answer of an API method, as handed to an IdentityState parser.
 */
class DeviceResponse(val json: JSONObject)
