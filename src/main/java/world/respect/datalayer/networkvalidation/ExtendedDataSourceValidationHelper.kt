package world.respect.datalayer.networkvalidation

import com.ustadmobile.ihttp.headers.IHttpHeaders

/** A validation helper that can also compute a validation info key. */
interface ExtendedDataSourceValidationHelper : BaseDataSourceValidationHelper {

    /** The key of the validation info for requestHeaders, given the response's Vary header. */
    fun validationInfoKey(requestHeaders: IHttpHeaders, varyHeader: String?): Long
}
