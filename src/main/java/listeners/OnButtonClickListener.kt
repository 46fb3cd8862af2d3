package listeners

/**
 * A sheet button listener written as a lambda of the clicked button (DialogInterface.BUTTON_*).
 */
fun interface OnButtonClickListener : StateBinder
