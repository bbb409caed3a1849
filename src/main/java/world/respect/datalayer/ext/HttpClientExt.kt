package world.respect.datalayer.ext

import com.ustadmobile.ihttp.headers.asIHttpHeaders
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import io.ktor.http.etag
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import world.respect.datalayer.DataErrorResult
import world.respect.datalayer.DataLoadMetaInfo
import world.respect.datalayer.DataLoadParams
import world.respect.datalayer.DataLoadState
import world.respect.datalayer.DataLoadingState
import world.respect.datalayer.DataReadyState
import world.respect.datalayer.NoDataLoadedState
import world.respect.datalayer.networkvalidation.BaseDataSourceValidationHelper
import world.respect.datalayer.networkvalidation.ExtendedDataSourceValidationHelper

/**
 * Get data for the given URL, checking validation headers via the given
 * BaseDataSourceValidationHelper to see if the data has changed. If the data has not changed, the
 * result will be a not-modified NoDataLoadedState.
 */
suspend fun <T: Any> HttpClient.getAsDataLoadState(
    url: Url,
    typeInfo: TypeInfo,
    validationHelper: BaseDataSourceValidationHelper? = null,
    block: HttpRequestBuilder.() -> Unit = {  }
) : DataLoadState<T> {
    return try {
        val httpBuilder = HttpRequestBuilder()
        httpBuilder.url.takeFrom(url)
        httpBuilder.block()
        // Cache validation headers are added after the caller's block, so they take effect even
        // when the block changes headers.
        validationHelper?.also { httpBuilder.addCacheValidationHeaders(it) }
        // The method is set after the caller's block so a block cannot turn this into anything
        // other than a GET.
        httpBuilder.method = HttpMethod.Get
        val statement = HttpStatement(httpBuilder, this)

        val response = statement.execute()
        // A 304 only comes back when validation headers were added, so this branch is reached only
        // with a non-null validationHelper.
        if(response.status == HttpStatusCode.NotModified) {
            NoDataLoadedState.notModified()
        }else {
            val data: T = response.body(typeInfo)
            // Only an ExtendedDataSourceValidationHelper can compute a validation info key; a
            // plain helper leaves it null, stored as 0L.
            val extendedValidationHelper = validationHelper as? ExtendedDataSourceValidationHelper
            // Multiple Vary headers are merged into one comma-separated value, e.g. "Accept" and
            // "Accept-Language" become "Accept,Accept-Language".
            val varyHeader = response.headers.getAll(HttpHeaders.Vary)?.joinToString(",")
            val validationInfoKey = extendedValidationHelper?.validationInfoKey(
                requestHeaders = response.request.headers.asIHttpHeaders(),
                varyHeader = varyHeader
            )

            DataReadyState(
                data = data,
                metaInfo = DataLoadMetaInfo(
                    lastModified = response.lastModifiedAsLong(),
                    etag = response.etag(),
                    url = response.request.url,
                    consistentThrough = response.consistentThroughAsLong(),
                    validationInfoKey = validationInfoKey ?: 0L,
                    varyHeaders = varyHeader
                )
            )
        }
    }catch(e: Throwable) {
        // Any failure, including a body that cannot be converted to typeInfo, is returned as an
        // error state instead of thrown; the meta info only carries the requested url.
        DataErrorResult<T>(
            error = e,
            metaInfo = DataLoadMetaInfo(
                url = url,
            )
        )
    }
}

/**
 * Shorthand for getAsDataLoadState that takes the TypeInfo from the reified type T.
 */
suspend inline fun <reified T: Any> HttpClient.getAsDataLoadState(
    url: Url,
    validationHelper: BaseDataSourceValidationHelper? = null,
    noinline block: HttpRequestBuilder.() -> Unit = {  }
) : DataLoadState<T> {
    return getAsDataLoadState(
        url = url,
        typeInfo = typeInfo<T>(),
        validationHelper = validationHelper,
        block = block
    )
}

/**
 * Get a flow of DataLoadState<T> for the given Url
 *
 * @param url send the data request to this Url
 * @param validationHelper where not null, will perform a conditional GET (see BaseDataSourceValidationHelper)
 */
inline fun <reified T : Any> HttpClient.getDataLoadResultAsFlow(
    url: Url,
    dataLoadParams: DataLoadParams,
    validationHelper: BaseDataSourceValidationHelper? = null,
    noinline block: HttpRequestBuilder.() -> Unit = { },
) : Flow<DataLoadState<T>>  {
    // The fixed url is wrapped in a lambda so both overloads share one flow implementation.
    return getDataLoadResultAsFlow(
        dataLoadParams = dataLoadParams,
        urlFn = { url },
        validationHelper = validationHelper,
        block = block
    )
}

/**
 * Get a flow of DataLoadState<T> for the given Url Lambda
 *
 * @param urlFn a suspendable lambda that returns the Url to which the request will be sent
 * @param validationHelper where not null, will perform a conditional GET (see BaseDataSourceValidationHelper)
 */
inline fun <reified T: Any> HttpClient.getDataLoadResultAsFlow(
    noinline urlFn: suspend () -> Url,
    dataLoadParams: DataLoadParams,
    validationHelper: BaseDataSourceValidationHelper? = null,
    noinline block: HttpRequestBuilder.() -> Unit = { },
) : Flow<DataLoadState<T>> {
    return flow {
        emit(DataLoadingState(
            metaInfo = DataLoadMetaInfo()
        ))

        // The urlFn lambda is invoked only after the loading state has been emitted, so collectors
        // see loading while the url is resolved.
        val response = getAsDataLoadState<T>(
            url = urlFn(),
            validationHelper = validationHelper,
            block = block
        )
        // The flow always ends after two emissions: loading, then ready, not-modified or error.
        emit(response)
    }
}
