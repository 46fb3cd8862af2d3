/*
 * Names the kinds of requests a mini-app can make that the browser hands to a command looked up
 * through BrowserAuthState.getHandler.
 */
package auth

/**
 * What a mini-app asks for that the browser hands to one of its commands: the email, the phone
 * number, joining a community, a community widget preview, the code reader, the contacts, the
 * vmoji capture.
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
