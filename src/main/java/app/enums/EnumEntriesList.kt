/*
 * Presents an enum's entry array as a read-only list. It relies on each entry sitting at its own
 * ordinal, so membership and index lookups take one array access instead of a scan.
 */
package app.enums

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size

    override fun contains(element: T): Boolean {
        // Checking the range first keeps an ordinal beyond the array from throwing.
        return element.ordinal in entries.indices && entries[element.ordinal] == element
    }

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        return if (element.ordinal !in entries.indices || entries[element.ordinal] != element)
            -1
        else
            element.ordinal
    }

    // Each entry occurs once, at its ordinal
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
