/*
 * Deferred edit on the phone field: when invoked, it deletes length characters at start and
 * inserts the first endIndex characters of insertedDigits there.
 */
package com.vk.auth.ui

internal class DigitReplaceAction(
    private val phoneView: VkAuthPhoneView,
    private val start: Int,
    private val length: Int,
    private val insertedDigits: String,
    private val endIndex: Int
) : () -> Unit {

    override fun invoke() {
        phoneView.editText.text.delete(start, start + length)
        phoneView.editText.text.insert(start, insertedDigits.substring(0, endIndex))
    }
}
