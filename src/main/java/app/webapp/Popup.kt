/*
 * Models a popup either as a Dialog with up to three optional actions or as a Sheet with a list of
 * actions. Each Action carries a title and an optional payload.
 */
package app.webapp

sealed class Popup(
    private val title: String
) {

    data class Dialog(
        val title: String,
        val message: String,
        val type: DialogType = DialogType.NOWHERE,
        val positive: Action? = null,
        val negative: Action? = null,
        val neutral: Action? = null,
    ) : Popup(title) {

        companion object
    }

    data class Sheet(
        var title: String,
        var actions: List<Action>
    ) : Popup(title) {

        companion object
    }

    data class Action(
        val title: String,
        val payload: Any? = null
    )

    enum class DialogType {
        NOWHERE,
        CONFIRMATION
    }

}
