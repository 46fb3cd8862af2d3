package app.util

/** Collection helpers of the request classes. */
object CollectionUtils {

    /** A new ArrayList with the items of [items], in order. */
    @JvmStatic
    fun <T> toArrayList(items: Collection<T>): ArrayList<T> = ArrayList(items)
}
