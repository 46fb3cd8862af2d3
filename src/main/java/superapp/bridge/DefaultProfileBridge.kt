package superapp.bridge

/**
 * The payment transactions bridge the kit holds unless the host registers its own; it has no members.
 */
class DefaultProfileBridge : GooglePayTransactions
