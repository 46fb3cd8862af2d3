package app.zalnotix

/** The bridge methods of this package, under the names their callers use. */
typealias BridgeEvent = WebAppMethod

typealias BridgeEventType = WebAppMethod
