package superapp.bridge

/**
 * Callbacks of the ad services; the kit's default has none.
 */
interface ServiceCallbacks
