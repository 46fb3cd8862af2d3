package app.stat2

import kotlin.random.Random

/**
 * Provider for generating IDs
 */
class IdProvider {
    
    private val random by lazy {
        Random(System.currentTimeMillis())
    }

    /**
     * Generate next ID in sequence
     */
    fun nextId(current: Int?): Int {
        // With no current id a random base in [1000, 10_000_000) is drawn, so the first id falls
        // between 1001 and 10_000_000.
        val base = current ?: random.nextInt(1000, 10000_000)
        return base + 1
    }

    companion object
}
