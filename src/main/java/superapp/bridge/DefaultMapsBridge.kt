package superapp.bridge

/**
 * The location bridge the kit holds unless the host registers its own; it has no members.
 */
class DefaultMapsBridge : ValidatePhoneData
