/*
 * Groups four strings (timestamp, scope, state and secret) into a value object that is compared
 * field by field, with no parsing or serialization of its own.
 */
package auth

/**
 * модель подписи для ЕСИА
 */
class EsiaSignature(
    val timestamp: String,
    val scope: String,
    val state: String,
    val secret: String
){

    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is EsiaSignature) return false

        return when {
            timestamp != other.timestamp -> false
            scope != other.scope -> false
            state != other.state -> false
            secret != other.secret -> false
            else -> true
        }
    }

    /**
     * Folds the four field hashes with multiplier 31 in the same order that equals checks them, so
     * equal signatures always hash equally.
     */
    override fun hashCode() : Int {
        var result = timestamp.hashCode()
        result = 31 * result + scope.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + secret.hashCode()
        return result
    }

    override fun toString() =
        "VkEsiaSignature(timestamp=$timestamp, scope=$scope, state=$state, secret=$secret)"
}
