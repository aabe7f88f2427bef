/*
 * Builds catalog request paths, sends them through CatalogHttp, and decodes the JSON replies with
 * Gson into typed envelopes. Every public call goes through read, which throws IOException for a
 * non-2xx status, an unparsable body, an unsuccessful envelope or null data. Callers therefore get
 * either usable content or an exception. Single-item methods unwrap the data, while the list
 * methods return the whole envelope so the paging meta stays available.
 */
package tv.dalneno.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.URLEncoder

class CatalogClient(private val transport: CatalogHttp) {
    private val gson = Gson()

    fun home(orientation: String? = null): HomeData =
        read<HomeData>("home${orientation.orientationQuery()}").data!!

    fun categories(): List<HotCategory> =
        read<List<HotCategory>>("categories").data!!

    fun rankings(): RankingsData =
        read<RankingsData>("rankings").data!!

    fun drama(dramaId: Int, orientation: String? = null): Drama {
        require(dramaId > 0)
        return read<Drama>("dramas/$dramaId${orientation.orientationQuery()}").data!!
    }

    /**
     * A page below 1 is raised to 1, so page 0 requests page=1; the category filter is appended
     * only when categoryId is non-null.
     */
    fun dramas(page: Int = 1, categoryId: Int? = null): ApiEnvelope<List<Drama>> =
        read<List<Drama>>("dramas?page=${page.coerceAtLeast(1)}&per_page=30${categoryId?.let { "&category_id=$it" }.orEmpty()}")

    fun search(query: String, page: Int = 1): ApiEnvelope<List<Drama>> {
        // The query is trimmed and cut to 100 characters before URL-encoding.
        val encoded = URLEncoder.encode(query.trim().take(100), "UTF-8")
        return read<List<Drama>>("search?keyword=$encoded&page=${page.coerceAtLeast(1)}")
    }

    // Fetches a path and returns the envelope only if it was successful and carries data
    private inline fun <reified T> read(path: String): ApiEnvelope<T> {
        val response = transport.get(path)
        if (response.status !in 200..299) throw IOException("API ${response.status}")
        val envelope = try {
            // Because T is reified, the TypeToken keeps the full generic type, so Gson builds T
            // itself.
            val type = object : TypeToken<ApiEnvelope<T>>() {}.type
            gson.fromJson<ApiEnvelope<T>>(response.body, type)
        } catch (_: Exception) {
            throw IOException("Invalid API response")
        }
        if (envelope == null || !envelope.success || envelope.data == null) {
            throw IOException("Content is unavailable")
        }
        return envelope
    }

    private fun String?.orientationQuery(): String {
        // Only null, portrait or landscape pass; anything else throws IllegalArgumentException.
        require(this == null || this in setOf("portrait", "landscape"))
        return this?.let { "?orientation=$it" }.orEmpty()
    }
}
