/*
 * Holds view ids that code looks up in inflated layouts. findViewById returns null when the
 * inflated layout lacks the id, so each id must stay in step with its layout.
 */
package res

/**
 * View ids of the confirmation sheet, of the AlertDialog panels that ThemedDialog adjusts and of
 * the spacer of ButtonBarLayout.
 */
object IdRes {
    const val content = R.id.content
    const val title = R.id.title
    const val cancel = R.id.cancel
    const val buttons = R.id.buttons
    const val extra_content = R.id.extra_content
    const val divider = R.id.divider
    const val customPanel = R.id.customPanel
    const val buttonPanel = R.id.buttonPanel
    const val spacer = R.id.spacer
}
