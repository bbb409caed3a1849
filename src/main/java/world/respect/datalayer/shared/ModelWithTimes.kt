package world.respect.datalayer.shared

import kotlin.time.Instant

/** A model that records when it was last modified and when it was stored. */
interface ModelWithTimes {
    val lastModified: Instant
    val stored: Instant
}
