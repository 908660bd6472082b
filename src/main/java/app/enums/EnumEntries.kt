package app.enums

/**
 * The entries of one enum class as a list, in ordinal order.
 */
public interface EnumEntries<E : Enum<E>> : List<E>
