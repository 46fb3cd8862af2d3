/*
 * Holds a display name, an optional avatar and an exchange token, with a shared blank instance for
 * when none is available.
 */
package auth

data class ExchangeLoginData(val name: String, val avatar: String?, val exchangeToken: String) {
    override fun toString() =
        "VkAuthExchangeLoginData(name=$name, avatar=$avatar, exchangeToken=$exchangeToken)"

    companion object {
        val EMPTY = ExchangeLoginData(
            name = "",
            avatar = null,
            exchangeToken = ""
        )
    }
}
