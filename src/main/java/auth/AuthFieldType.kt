package auth

/**
 * What a mini-app asks for that needs the user's leave: the email, the phone number, joining a
 * community, a community widget preview.
 */
enum class AuthFieldType {
    EMAIL,
    PHONE,
    JOIN_GROUP,
    COMMUNITY_WIDGET_PREVIEW_BOX,
    OPEN_CODE_READER,
    OPEN_CONTACTS,
    OPEN_VMOJI_CAPTURE
}
