/*
 * Performs authenticated GET requests against a fixed base URL with OkHttp and returns the raw
 * status and body text. CatalogClient interprets the status; this class only rejects a blank token
 * and unsafe paths.
 */
package tv.dalneno.data

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

class CatalogHttp(private val baseUrl: String, private val token: String) {
    data class Response(val status: Int, val body: String)

    /**
     * Redirects are not followed, so a 3xx reaches the caller as its own status.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .callTimeout(25, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    fun get(path: String): Response {
        if (token.isBlank()) throw IOException("API token is not configured")
        // Only relative paths below the base URL are allowed
        require(!path.startsWith("/") && !path.contains("://"))
        /**
         * Only the part before '?' is checked for '..' segments, so 'a/../b' fails while
         * 'search?keyword=..' passes.
         */
        require(path.split('?').first().split('/').none { it == ".." })
        val request = Request.Builder()
            .url("${baseUrl.trimEnd('/')}/$path")
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .build()
        /**
         * use closes the response after the body is read, and a missing body becomes an empty
         * string.
         */
        client.newCall(request).execute().use { response ->
            return Response(response.code, response.body?.string().orEmpty())
        }
    }
}
