/*
 * Two small helpers: equalTo builds an equality predicate, and indexOfFirst returns the index of
 * the first match, or -1 when none matches.
 */
package com.vk.lists

/**
 * Predicates over list items.
 */
object ItemPredicates {

    fun <T> equalTo(item: T): (T) -> Boolean = { it == item }

    fun <T> indexOfFirst(items: List<T>, predicate: (T) -> Boolean): Int = items.indexOfFirst(predicate)
}
