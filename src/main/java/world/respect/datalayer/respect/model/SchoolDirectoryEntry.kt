/*
 * Defines a serializable record of one school directory entry: a localized name, several endpoint
 * URLs, optional codes and two timestamps, with each non-plain type routed through its own
 * serializer.
 */
package world.respect.datalayer.respect.model

import io.ktor.http.Url
import io.ktor.http.UrlSerializer
import kotlin.time.Instant
import kotlinx.serialization.Serializable
import world.respect.datalayer.opds.model.LangMap
import world.respect.datalayer.opds.model.LangMapSerializer
import world.respect.datalayer.shared.ModelWithTimes
import world.respect.datalayer.shared.serialization.InstantISO8601Serializer

/**
 * No property has a default, so with default Json settings kotlinx.serialization requires every
 * key when decoding, including the nullable ones. Both timestamps travel as ISO 8601 text and
 * satisfy ModelWithTimes.
 */
@Serializable
data class SchoolDirectoryEntry(

    @Serializable(with = LangMapSerializer::class)
    val name: LangMap,

    @Serializable(with = UrlSerializer::class)
    val self: Url,

    @Serializable(with = UrlSerializer::class)
    val xapi: Url,

    @Serializable(with = UrlSerializer::class)
    val oneRoster: Url,

    @Serializable(with = UrlSerializer::class)
    val respectExt: Url?,

    val rpId: String?,

    val schoolCode: String?,

    val directoryCode: String?,

    @Serializable(with = InstantISO8601Serializer::class)
    override val lastModified: Instant,

    @Serializable(with = InstantISO8601Serializer::class)
    override val stored: Instant,
): ModelWithTimes
