/*
 * Converts java.util.UUID values to and from their text form, so kotlinx.serialization formats
 * store them as plain strings.
 */
package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UuidSerializer : KSerializer<java.util.UUID> {
    /**
     * A STRING primitive kind makes formats such as JSON write the value as a bare string.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("java.util.UUID", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): java.util.UUID {
        // UUID.fromString throws IllegalArgumentException on malformed text, so bad input fails
        // decoding.
        return java.util.UUID.fromString(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: java.util.UUID) {
        // toString gives the hyphenated form that fromString reads back.
        encoder.encodeString(value.toString())
    }
}
