/*
 * A Request whose name returns the private lateinit text, so reading name throws until text is
 * set; hint is read-only from outside.
 */
package app.browser

class TextRequest protected constructor() : Request(0, null, null) {

    var hint: String? = null
        private set

    private lateinit var text: String

    override val name: String get() = text
}
