/*
 * A Request whose name reads the private lateinit name2, so reading name throws until name2 is
 * assigned; count and total are read-only from outside.
 */
package app.browser

class CountedRequest protected constructor() : Request(0, null, null) {

    var count: Int = 0
        private set
    var total: Long = 0
        private set

    private lateinit var name2: String

    override val name: String get() = name2
}
