package auth.errors

import nu.BanInfo

/**
 * The account is banned.
 */
class BanException(val banInfo: BanInfo) : Exception()
