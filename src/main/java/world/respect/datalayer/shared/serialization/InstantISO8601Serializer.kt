/*
 * Maps an Instant to and from one JSON string, writing it with toString and reading it back with
 * Instant.parse.
 */
package world.respect.datalayer.shared.serialization

import kotlin.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serializes an Instant as an ISO-8601 string. */
object InstantISO8601Serializer : KSerializer<Instant> {

    override val descriptor = PrimitiveSerialDescriptor("InstantISO8601", PrimitiveKind.STRING)

    /**
     * Instant.parse throws on text that is not ISO-8601, so one malformed value fails the whole
     * decode.
     */
    override fun deserialize(decoder: Decoder) = Instant.parse(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: Instant) = encoder.encodeString(value.toString())
}
