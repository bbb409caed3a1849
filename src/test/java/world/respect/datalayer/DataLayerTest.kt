/*
 * Checks the HTTP loading extensions against a Ktor mock engine serving the school.json resource,
 * then checks JSON round trips of two models. Each test builds its own client, whose handler picks
 * the response for each request, so conditional GETs are staged by reading the request's headers.
 */
package world.respect.datalayer

import com.ustadmobile.ihttp.headers.IHttpHeaders
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.MockRequestHandler
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import io.ktor.http.headersOf
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import world.respect.datalayer.ext.getAsDataLoadState
import world.respect.datalayer.ext.getDataLoadResultAsFlow
import world.respect.datalayer.networkvalidation.ExtendedDataSourceValidationHelper
import world.respect.datalayer.respect.model.SchoolDirectoryEntry
import world.respect.datalayer.school.model.report.ReportConditionFilterOptions
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class DataLayerTest {

    /**
     * If the resource is absent, this fails with a null-pointer exception when the class is
     * constructed.
     */
    private val schoolJson = javaClass.getResource("/school.json")!!.readText()

    private val url = Url("http://localhost/school.json")

    private val date = "Sat, 01 Aug 2026 00:00:00 GMT"

    private fun client(handler: MockRequestHandler) = HttpClient(MockEngine(handler)) {
        install(ContentNegotiation) { json() }
    }

    /**
     * Always sends Content-Type application/json first, so callers pass only the caching headers
     * they need.
     */
    private fun MockRequestHandleScope.respondSchool(vararg headers: Pair<String, List<String>>) =
        respond(schoolJson, headers = headersOf(HttpHeaders.ContentType to listOf("application/json"), *headers))

    @Test
    fun flowGivesLoadingThenReadyWithMetaInfo() = runBlocking {
        val states = client {
            respondSchool(
                HttpHeaders.LastModified to listOf(date),
                HttpHeaders.ETag to listOf("\"e1\""),
                "X-Consistent-Through" to listOf("Sat, 01 Aug 2026 00:00:01 GMT"),
                HttpHeaders.Vary to listOf("Accept", "Accept-Language"),
            )
        }.getDataLoadResultAsFlow<SchoolDirectoryEntry>(url = url, dataLoadParams = DataLoadParams()).toList()
        assertIs<DataLoadingState<*>>(states[0])
        val ready = assertIs<DataReadyState<SchoolDirectoryEntry>>(states[1])
        assertEquals(Json.decodeFromString(schoolJson), ready.data)
        // Last-Modified parses to 1785542400000, X-Consistent-Through is one second later, the two
        // Vary values join with a comma, and with no validation helper the key stays 0.
        val expected = DataLoadMetaInfo(1785542400000, "\"e1\"", url, 1785542401000, 0, "Accept,Accept-Language")
        assertEquals(expected, ready.metaInfo)
        assertEquals(2, states.size)
    }

    @Test
    fun conditionalGetGivesNotModifiedKeyAndErrors() = runBlocking {
        // Gives stored info only for the test url, so the /b request carries no conditional
        // headers; the key hashes the Vary value together with the request's Accept header.
        val helper = object : ExtendedDataSourceValidationHelper {
            override suspend fun getValidationInfo(url: Url, requestHeaders: IHttpHeaders) =
                DataLoadMetaInfo(lastModified = 1785542400000, etag = "\"e1\"").takeIf { url == this@DataLayerTest.url }

            override fun validationInfoKey(requestHeaders: IHttpHeaders, varyHeader: String?) =
                "$varyHeader ${requestHeaders["accept"]}".hashCode().toLong()
        }
        // Answers 304 only when both conditional headers match the stored etag and the stored
        // lastModified rendered as an HTTP date; any other request gets the full body.
        val client = client { request ->
            if(request.headers[HttpHeaders.IfNoneMatch] == "\"e1\"" && request.headers[HttpHeaders.IfModifiedSince] == date)
                respond("", HttpStatusCode.NotModified)
            else respondSchool(HttpHeaders.Vary to listOf("Accept"))
        }
        assertIs<NoDataLoadedState<*>>(client.getAsDataLoadState<SchoolDirectoryEntry>(url = url, validationHelper = helper))
        val ready = client.getAsDataLoadState<SchoolDirectoryEntry>(url = Url("http://localhost/b"), validationHelper = helper)
        // Vary was Accept and the request's Accept was application/json, which gives this hash.
        assertEquals("Accept application/json".hashCode().toLong(), ready.metaInfo.validationInfoKey)
        // Without a helper, the school JSON cannot decode as List<String>, so an error result is
        // expected that still records the url.
        val error = client.getAsDataLoadState<List<String>>(url = url)
        assertEquals(url, assertIs<DataErrorResult<*>>(error).metaInfo.url)
    }

    @Test
    fun schoolDirectoryEntryRoundTripsMapAndStringNames() {
        // The second input swaps each object starting with an en key for a plain string, covering
        // both LangMap forms; comparing parsed trees ignores whitespace and key order.
        for(json in listOf(schoolJson, schoolJson.replace(Regex("\\{\"en.*?}"), "\"Plain\""))) {
            val entry = Json.decodeFromString<SchoolDirectoryEntry>(json)
            assertEquals(Json.parseToJsonElement(json), Json.parseToJsonElement(Json.encodeToString(entry)))
        }
    }

    @Test
    fun reportConditionFilterOptionsRoundTrip() {
        val options = listOf(ReportConditionFilterOptions.AgeConditionFilter(), ReportConditionFilterOptions.GenderConditionFilter())
        val decoded = Json.decodeFromString<List<ReportConditionFilterOptions>>(Json.encodeToString(options))
        // Compares each element's class and comparisonTypes in order, rather than the whole
        // objects.
        assertEquals(options.map { it::class to it.comparisonTypes }, decoded.map { it::class to it.comparisonTypes })
    }
}
