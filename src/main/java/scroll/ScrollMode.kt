/*
 * Four states, from whether the content can scroll up, down, both or neither.
 */
package scroll

/** Which way a sheet's content can still scroll. */
enum class ScrollMode {
    CAN_SCROLL_TOP,
    CAN_SCROLL_BOTTOM,
    CAN_SCROLL_BOTH,
    CANNOT_SCROLL
}
