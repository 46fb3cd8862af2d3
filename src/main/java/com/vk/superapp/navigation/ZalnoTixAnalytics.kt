/*
 * One call per bridge method call, with the method's name and its JSON parameters, if any.
 */
package com.vk.superapp.navigation

import org.json.JSONObject

/**
 * Analytics of the bridge methods a mini-app page calls.
 */
interface ZalnoTixAnalytics {
    fun trackBridgeEvent(method: String, params: JSONObject?)
}
