package util.function

/**
 * A marker interface with no members that is covariant in its result type.
 */
interface Producer<out R>
