package util.function

/**
 * Marker for anything that waits for values.
 */
interface KonnektorAwaiter
