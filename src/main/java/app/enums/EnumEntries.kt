package app.enums

/**
 * Wraps the given array without copying, so changes to it show through.
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> =
        EnumEntriesList(entries)

/**
 * The entries of one enum class as a list, in ordinal order.
 */
public interface EnumEntries<E : Enum<E>> : List<E>
