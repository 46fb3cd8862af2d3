/*
 * Only these two layouts of name fields exist.
 */
package naming

/**
 * Which name fields the name step asks for: one full name, or first and last name apart.
 */
enum class RequiredNameType {
    FULL_NAME,
    FIRST_AND_LAST_NAME
}
