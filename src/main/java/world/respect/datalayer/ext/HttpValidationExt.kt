package world.respect.datalayer.ext

import com.ustadmobile.ihttp.headers.asIHttpHeaders
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.fromHttpToGmtDate
import io.ktor.http.toHttpDate
import io.ktor.util.date.GMTDate
import world.respect.datalayer.networkvalidation.BaseDataSourceValidationHelper

/** Add If-None-Match and If-Modified-Since from the validation info the helper has stored. */
suspend fun HttpRequestBuilder.addCacheValidationHeaders(
    helper: BaseDataSourceValidationHelper,
) {
    // Without stored info the request goes out unchanged, as a plain GET.
    val info = helper.getValidationInfo(
        url = url.build(),
        requestHeaders = headers.build().asIHttpHeaders(),
    ) ?: return
    info.etag?.also { headers[HttpHeaders.IfNoneMatch] = it }
    // -1 marks an unknown time, so only a known one is sent. GMTDate takes epoch milliseconds.
    if(info.lastModified >= 0)
        headers[HttpHeaders.IfModifiedSince] = GMTDate(info.lastModified).toHttpDate()
}

/**
 * A missing header gives -1L, the same unknown marker DataLoadMetaInfo uses.
 */
private fun HttpResponse.httpDateAsLong(name: String) = headers[name]?.fromHttpToGmtDate()?.timestamp ?: -1L

/** The Last-Modified header as epoch milliseconds, -1 when absent. */
fun HttpResponse.lastModifiedAsLong() = httpDateAsLong(HttpHeaders.LastModified)

/** The X-Consistent-Through header as epoch milliseconds, -1 when absent. */
fun HttpResponse.consistentThroughAsLong() = httpDateAsLong("X-Consistent-Through")
