// Stand-in for the ihttp header library, which can't be had here: only what this project calls,
// a case-insensitive header lookup over Ktor's Headers.
package com.ustadmobile.ihttp.headers

import io.ktor.http.Headers

/** HTTP headers, looked up by name case-insensitively. */
interface IHttpHeaders {

    /** The first value of the header name, or null. */
    operator fun get(name: String): String?
}

/** These Ktor headers as IHttpHeaders. */
fun Headers.asIHttpHeaders(): IHttpHeaders = object : IHttpHeaders {
    override fun get(name: String) = this@asIHttpHeaders[name]
}
