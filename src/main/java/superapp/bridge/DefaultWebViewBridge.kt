package superapp.bridge

/**
 * The animation bridge the kit holds unless the host registers its own; it has no members.
 */
class DefaultWebViewBridge : LottieBridge
