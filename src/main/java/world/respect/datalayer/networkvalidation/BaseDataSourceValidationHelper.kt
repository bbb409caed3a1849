package world.respect.datalayer.networkvalidation

import com.ustadmobile.ihttp.headers.IHttpHeaders
import io.ktor.http.Url
import world.respect.datalayer.DataLoadMetaInfo

/** Gives the validation info stored for a request, so it can be sent as a conditional GET. */
interface BaseDataSourceValidationHelper {

    /** The meta info of an earlier ready state for a request to url with requestHeaders, or null. */
    suspend fun getValidationInfo(url: Url, requestHeaders: IHttpHeaders): DataLoadMetaInfo?
}
