/*
 * Contract to dispatch an EventState per platform and to build one from a status and denied
 * platforms.
 */
package navstate

import app.stat2.EventState
import app.stat2.Platform

interface StateHandler {
    fun dispatch(state: EventState, flag: Boolean, platform: Platform)

    fun createAction(status: Boolean, permissionsDenied: MutableList<Platform>): EventState
}
