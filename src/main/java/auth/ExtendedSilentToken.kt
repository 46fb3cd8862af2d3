/*
 * Carries a silent token with its identifier, its expiry time and the lists of hashes and
 * identifiers that come with it; being a data class, equality compares all five fields.
 */
package auth

data class ExtendedSilentToken(
    val silentToken: String,
    val silentTokenUuid: String,
    val expireTime: Long,
    val providedHashes: List<String>,
    val providedUuids: List<String>
) {
    override fun toString() =
        "VkAuthExtendedSilentToken(silentToken=$silentToken, silentTokenUuid=$silentTokenUuid, " +
                "expireTime=$expireTime, providedHashes=$providedHashes, providedUuids=$providedUuids)"
}
