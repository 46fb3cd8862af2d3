package exceptions

/**
 * A failure of the silent sign-in that was already dealt with where it arose; nothing more is
 * shown for it.
 */
class FriendsUseApp(message: String? = null) : Exception(message)
