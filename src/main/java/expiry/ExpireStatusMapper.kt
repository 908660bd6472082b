package expiry

object ExpireStatusMapper {
    /** The Dart side's error message is the status name; anything else is UNDEFINED. */
    fun fromMessage(rawMessage: String?): ExpireStatus =
        ExpireStatus.entries.firstOrNull { it.name == rawMessage } ?: ExpireStatus.UNDEFINED
}
