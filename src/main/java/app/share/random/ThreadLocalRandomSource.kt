package app.share.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Источник случайности поверх [ThreadLocalRandom].
 */
public class ThreadLocalRandomSource : RandomSource() {
    /**
     * Возвращает следующее случайное значение из текущего потока.
     * @return случайное целое значение из заданного диапазона.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    /**
     * Возвращает текущий thread-local генератор.
     * @return активный [ThreadLocalRandom].
     */
    override fun getImpl(): Random = ThreadLocalRandom.current()
}
