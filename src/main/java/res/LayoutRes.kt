/*
 * Kept apart from LayoutIds, though both objects hold layout ids of the same kind.
 */
package res

/**
 * Layout resource ids of the confirmation sheet and of ThemedDialog's content.
 */
object LayoutRes {
    const val confirmation_sheet = R.layout.confirmation_sheet
    const val dialogContent = R.layout.dialog_content
}
