/*
 * Exposes the screen constant an implementing component is tracked under.
 */
package app.tracking

import stats.AuthSupportType

interface TrackingElementHolder {
    val trackingElement: AuthSupportType
}
