/*
 * Implementations supply nextInt and the java.util.Random behind it.
 */
package app.share.random

import java.util.Random

/**
 * A source of random numbers.
 */
abstract class RandomSource {
    abstract fun nextInt(from: Int, until: Int): Int

    abstract fun getImpl(): Random
}
