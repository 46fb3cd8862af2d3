package app.zalnotix

/**
 * A "<Method>Failed" event sent back to the page (the Gson error events of this package).
 */
interface AdLoadCallback

/** The same failure event as the method-error factories name it. */
typealias MethodError = AdLoadCallback
