package codeinput

/**
 * A code field made of one-digit cells.
 */
interface CodeInput {

    /**
     * The cell at [index] got [digit]; an empty digit means the cell was cleared.
     */
    fun onDigitEntered(digit: String, index: Int)
}
