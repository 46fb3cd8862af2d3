/*
 * Wraps a Parcel so the kit's items can write and read their fields with a small set of calls.
 * Android enters through SerializableItem.writeToParcel(Parcel, Int) and
 * ItemCreator.createFromParcel(Parcel); both wrap the parcel and hand over to the item's own
 * methods. Reads must mirror writes in order and kind, and each alias method shares its format
 * with the method it calls.
 */
package serialize

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Writes the kit's items to an android Parcel and reads them back. An item writes its fields in
 * one of its write methods and reads them in the same order through its CREATOR. Items written
 * with writeParcelable carry their class name, so their CREATOR is found on reading even when it
 * is not a public static field.
 */
class Parcel2(val parcel: Parcel) {

    /**
     * An item that Parcel2 can write. Items override exactly one of the four write methods; each
     * falls through to the next, and serializeTo is the one Parcel2 calls. As an android
     * Parcelable it can go into a Bundle or an Intent.
     */
    interface SerializableItem : Parcelable {
        /**
         * An item that overrides none of the four methods falls through to write, so writing it
         * throws.
         */
        fun serializeTo(s: Parcel2) = writeToParcel(s)
        fun writeToParcel(s: Parcel2) = writeTo(s)
        fun writeTo(s: Parcel2) = write(s)
        fun write(s: Parcel2) {
            throw UnsupportedOperationException("${javaClass.name} writes nothing")
        }

        override fun describeContents(): Int = 0

        /**
         * This overload takes a raw Parcel; the flags are ignored.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = serializeTo(Parcel2(dest))
    }

    abstract class BaseItem : SerializableItem

    abstract class Item : BaseItem()

    /**
     * Reads an item back. Creators override exactly one of the three create methods; each falls
     * through to the next.
     */
    interface ItemCreator<T> : Parcelable.Creator<T> {
        /**
         * A creator that overrides none of the three methods throws when an item is read.
         */
        fun create(s: Parcel2): Any? = createFromParcel(s)
        fun createFromParcel(s: Parcel2): Any? = createFrom(s)
        fun createFrom(s: Parcel2): Any? {
            throw UnsupportedOperationException("${javaClass.name} creates nothing")
        }

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): T = create(Parcel2(source)) as T
    }

    interface Creator<T> : ItemCreator<T>

    fun writeInt(value: Int) = parcel.writeInt(value)
    fun readInt(): Int = parcel.readInt()

    fun writeLong(value: Long) = parcel.writeLong(value)
    fun readLong(): Long = parcel.readLong()

    fun writeFloat(value: Float) = parcel.writeFloat(value)
    fun readFloat(): Float = parcel.readFloat()

    fun writeDouble(value: Double) = parcel.writeDouble(value)
    fun readDouble(): Double = parcel.readDouble()

    fun writeByte(value: Byte) = parcel.writeByte(value)
    fun readByte(): Byte = parcel.readByte()

    /**
     * Stored as an int, 1 or 0; on reading, any nonzero int is true.
     */
    fun writeBoolean(value: Boolean) = parcel.writeInt(if (value) 1 else 0)
    fun readBoolean(): Boolean = parcel.readInt() != 0

    fun writeString(value: String?) = parcel.writeString(value)
    fun readString(): String? = parcel.readString()

    /**
     * A flag comes first, then the value: null writes a single int 0, and 5 writes 1 then 5.
     */
    fun writeIntOrNull(value: Int?) {
        writeBoolean(value != null)
        if (value != null) writeInt(value)
    }

    fun readIntOrNull(): Int? = if (readBoolean()) readInt() else null

    fun writeNullableInt(value: Int?) = writeIntOrNull(value)
    fun readNullableInt(): Int? = readIntOrNull()

    fun writeBundle(value: Bundle?) = parcel.writeBundle(value)
    fun readBundle(loader: ClassLoader?): Bundle? = parcel.readBundle(loader)

    /** Writes the class name, then the item (or android Parcelable) itself; null as an empty name. */
    fun writeParcelable(value: Parcelable?) {
        if (value == null) {
            parcel.writeString(null)
            return
        }
        parcel.writeString(value.javaClass.name)
        // An item writes through serializeTo into this same Parcel2. Other Parcelables use their
        // own writeToParcel with flags 0. Either way the fields follow the class name.
        if (value is SerializableItem) value.serializeTo(this) else value.writeToParcel(parcel, 0)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> readParcelable(loader: ClassLoader?): T? {
        val name = parcel.readString() ?: return null
        // Passing true to Class.forName runs the static initializers, so CREATOR is set before it
        // is read. A null loader falls back to Parcel2's own loader, and an unknown name throws
        // ClassNotFoundException.
        val cls = Class.forName(name, true, loader ?: Parcel2::class.java.classLoader)
        // An ItemCreator reads through this wrapper and a plain creator reads from the raw parcel;
        // both advance the same position.
        return when (val creator = creatorOf(cls)) {
            is ItemCreator<*> -> creator.create(this) as T
            else -> creator.createFromParcel(parcel) as T
        }
    }

    fun writeItem(value: Parcelable?) = writeParcelable(value)
    fun <T> readItem(loader: ClassLoader?): T? = readParcelable(loader)

    /** A list of items, each with its class name; null as size -1. */
    fun writeItemList(list: List<Parcelable?>?) {
        // Example: [a, null] writes 2, then a's name and fields, then a null string. An empty list
        // writes only 0.
        if (list == null) {
            writeInt(-1)
            return
        }
        writeInt(list.size)
        list.forEach { writeParcelable(it) }
    }

    fun <T> readItemList(loader: ClassLoader?): ArrayList<T>? {
        val size = readInt()
        // Any negative size, not just -1, reads as null.
        if (size < 0) return null
        val list = ArrayList<T>(size)
        repeat(size) { list.add(readParcelable<T>(loader) as T) }
        return list
    }

    fun writeParcelableList(list: List<Parcelable?>?) = writeItemList(list)
    fun <T> readParcelableList(loader: ClassLoader?): ArrayList<T>? = readItemList(loader)

    fun writeTypedList(list: List<Parcelable?>?) = writeItemList(list)
    /**
     * Unlike the other list readers, this one requires a non-null loader.
     */
    fun <T> readTypedList(loader: ClassLoader): ArrayList<T>? = readItemList(loader)

    fun writeList(list: List<Parcelable?>?) = writeItemList(list)
    fun <T> readList(loader: ClassLoader?): ArrayList<T>? = readItemList(loader)

    /**
     * Uses Parcel's own string list format, so it must be read back with readStringList.
     */
    fun writeStringList(list: List<String>?) = parcel.writeStringList(list)
    fun readStringList(): ArrayList<String>? = parcel.createStringArrayList()

    companion object {
        /** The CREATOR of [cls], public or not. */
        private fun creatorOf(cls: Class<*>): Parcelable.Creator<*> {
            // getDeclaredField looks at cls alone, so a CREATOR declared only in a superclass is
            // not found and NoSuchFieldException is thrown. A Kotlin companion object named
            // CREATOR counts, since it compiles to a static field.
            val field = cls.getDeclaredField("CREATOR")
            field.isAccessible = true
            return field.get(null) as Parcelable.Creator<*>
        }
    }
}
