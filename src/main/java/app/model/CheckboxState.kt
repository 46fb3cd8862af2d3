/*
 * Four checkbox states, each mapped to a lowercase string label.
 */
package app.model

enum class CheckboxState(val label: String) {
    CHECKED("checked"),
    UNCHECKED("unchecked"),
    DISABLED("disabled"),
    NULL("null")
}
