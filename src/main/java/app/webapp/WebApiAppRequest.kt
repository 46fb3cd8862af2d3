/*
 * Holds a WebApiApplication and an Int app id, neither readable from outside.
 */
package app.webapp

import app.model.WebApiApplication

class WebApiAppRequest(
    private val webApiApplication: WebApiApplication,
    private val appId: Int
)
