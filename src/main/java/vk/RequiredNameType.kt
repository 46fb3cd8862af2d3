package vk

/**
 * Which name fields the name screen asks for: one full-name field, or first and last name apart.
 */
enum class RequiredNameType {
    FULL_NAME,
    FIRST_AND_LAST_NAME
}
