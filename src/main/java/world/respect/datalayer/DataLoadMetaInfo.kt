package world.respect.datalayer

import io.ktor.http.Url

/** Where and when data was loaded; times are epoch milliseconds, -1 when unknown. */
data class DataLoadMetaInfo(
    val lastModified: Long = -1,
    val etag: String? = null,
    val url: Url? = null,
    val consistentThrough: Long = -1,
    val validationInfoKey: Long = 0,
    val varyHeaders: String? = null,
)
