package auth

/**
 * перечисление возможных проверок
 */
enum class ValidationRequirement(val value: String) {
    /**
     * value holds the server's string for this check, not the constant's name.
     */
    PHONE_VALIDATION("phone_validation_required");
}
