package app.enums

/**
 * Wraps the given array without copying, so changes to it show through.
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> =
        EnumEntriesList(entries)
