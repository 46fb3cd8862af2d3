/*
 * Generic collection helpers for copying, comparing map keys, iterating past errors, joining with
 * a delimiter, filtering in place and listing SimpleArrayMap values. The join reuses one
 * StringBuilder per thread and clears it before each use.
 */
package app.ext

import androidx.collection.SimpleArrayMap

/**
 * Each thread gets its own builder, so joins running on different threads never write into the
 * same buffer.
 */
private val threadBuilder = object : ThreadLocal<StringBuilder>() {
  override fun initialValue(): StringBuilder = StringBuilder()
}

fun <E> List<E>.copyList(): List<E> {
  val newList = ArrayList<E>(this.size)
  newList.addAll(this)
  return newList
}

fun <K, V> Map<K, V>.containsSameKeys(map: Map<K, V>): Boolean {
  // Equal sizes, plus every key of this being present in map, means both key sets are the same.
  // Values are not compared.
  return this.size == map.size && this.keys.all { map.containsKey(it) }
}

inline fun <T> Iterable<T>.forEachCatching(
  noinline onError: ((Throwable) -> Unit)?,
  block: (T) -> Unit
) {
  forEach {
    try {
      block(it)
    } catch (e: Throwable) {
      onError?.invoke(e)
    }
  }
}

fun <E> Collection<E>.joinToDelimitedString(delimiter: String, transform: ((E) -> Any?)? = null): String {
  if (this.isEmpty()) {
    return ""
  }
  val builder = threadBuilder.get()!!
  builder.setLength(0)
  for (item in this) {
    // If transform is null or returns null, the item itself is appended. For example, [1, 2] with
    // "," builds "1,2,", and the trailing delimiter is then cut to give "1,2".
    when (val transformedResult = transform?.invoke(item) ?: item) {
      is Int -> builder.append(transformedResult)
      is Long -> builder.append(transformedResult)
      else -> builder.append(transformedResult)
    }
    builder.append(delimiter)
  }

  // remove the trailing delimiter.
  builder.setLength(builder.length - delimiter.length)
  return builder.toString()
}

inline fun <E> MutableCollection<E>.removeAllMatching(filter: (E) -> Boolean): Boolean {
  var modified = false
  val it = this.iterator()
  while (it.hasNext()) {
    val item = it.next()
    if (filter(item)) {
      it.remove()
      modified = true
    }
  }
  return modified
}

fun <T> Collection<T>.toArrayList(): ArrayList<T> {
  // When the receiver already is an ArrayList, that same instance is returned and no copy is made.
  return (this as? ArrayList<T>)
    ?: ArrayList(this)
}

fun <K, V> SimpleArrayMap<K, V>.valuesList(): List<V> {
  return if (isEmpty()) {
    emptyList()
  } else {
    ArrayList<V>(size()).apply {
      for (index in 0 until this@valuesList.size())
        add(valueAt(index))
    }
  }
}
