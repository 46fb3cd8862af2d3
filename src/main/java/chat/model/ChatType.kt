/*
 * Lists three chat kinds, including UNKNOWN; the empty companion object lets other code declare
 * companion extensions.
 */
package chat.model

enum class ChatType {
    UNKNOWN,
    IM_CHAT_MARUSIA,
    IM_CHAT;

    companion object
}
