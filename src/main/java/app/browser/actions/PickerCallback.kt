/*
 * Receives a picker's outcome: the selected strings, a cancel, or an error.
 */
package app.browser.actions

interface PickerCallback {
  fun onSelected(result: List<String>)

  fun onCancel()

  fun onError(e: Throwable)
}
