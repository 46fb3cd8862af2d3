/*
 * Both aliases name the same WebAppMethod type, so values pass between them without any
 * conversion.
 */
package app.zalnotix

/** The bridge methods of this package, under the names their callers use: the one method catalogue. */
typealias BridgeEvent = app.access2.WebAppMethod

typealias BridgeEventType = app.access2.WebAppMethod
