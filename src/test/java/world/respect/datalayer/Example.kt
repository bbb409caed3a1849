/*
 * Runs the loaders against a live server: it collects the flow for args[0], keeps the meta info of
 * its ready state, replays that as validation info for a second, conditional request, then
 * requests a missing resource.
 */
package world.respect.datalayer

import com.ustadmobile.ihttp.headers.IHttpHeaders
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.Url
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.runBlocking
import world.respect.datalayer.ext.getAsDataLoadState
import world.respect.datalayer.ext.getDataLoadResultAsFlow
import world.respect.datalayer.networkvalidation.BaseDataSourceValidationHelper
import world.respect.datalayer.respect.model.SchoolDirectoryEntry

/** Prints the states of loading the SchoolDirectoryEntry at args[0], again conditionally, and a missing one. */
fun main(args: Array<String>) = runBlocking {
    // args[0] must be given, or indexing throws.
    val url = Url(args[0])
    val client = HttpClient(CIO) { install(ContentNegotiation) { json() } }
    var stored: DataLoadMetaInfo? = null
    client.getDataLoadResultAsFlow<SchoolDirectoryEntry>(url = url, dataLoadParams = DataLoadParams()).collect {
        println(it)
        if(it is DataReadyState) stored = it.metaInfo
    }
    // Gives the kept info for any url and headers; it is null if the flow gave no ready state.
    val helper = object : BaseDataSourceValidationHelper {
        override suspend fun getValidationInfo(url: Url, requestHeaders: IHttpHeaders) = stored
    }
    println(client.getAsDataLoadState<SchoolDirectoryEntry>(url = url, validationHelper = helper))
    println(client.getAsDataLoadState<SchoolDirectoryEntry>(url = Url("$url.missing")))
    client.close()
}
