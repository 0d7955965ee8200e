// Stand-in for the OpenFoodFacts HTTP API, whose server can't be had here: a local food server on
// okhttp3.mockwebserver.MockWebServer (loopback, a free port). It answers the two requests the app
// makes, from the product data file products.json beside this file:
//   api/v0/product/<code>.json   -> {"code", "status": 1, "status_verbose": "product found", "product"}
//                                   or, for an unknown code, {"code", "status": 0, "status_verbose": "product not found"}
//   cgi/search.pl?search_terms=.. -> {"count", "page", "page_size", "skip", "products"}: the products whose name,
//                                   brands or categories hold every search term (case ignored), page_size at most.
// Anything else gets 404. Runs and tests point the app at it:
//   System.setProperty("openfoodfacts.url", LocalFoodServer().start())
package org.openfoodfacts

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress

class LocalFoodServer(dataFile: File = File(DATA_FILE)) : Dispatcher() {

    companion object {
        /** The product data file, relative to the project root (the working directory of runs and tests). */
        const val DATA_FILE = "stubs/org/openfoodfacts/products.json"

        private val BARCODE_PATH = Regex("/api/v0/product/([^/]+)\\.json")
        private const val SEARCH_PATH = "/cgi/search.pl"
        private const val DEFAULT_PAGE_SIZE = 24
    }

    private val products: List<JsonObject> =
        JsonParser.parseString(dataFile.readText()).asJsonObject.getAsJsonArray("products").map { it.asJsonObject }

    private val server = MockWebServer()

    /**
     * Starts the server on the loopback address and returns its root URL ("http://<host>:<port>/").
     */
    fun start(): String {
        server.setDispatcher(this)
        server.start(InetAddress.getLoopbackAddress(), 0)
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath()
        val barcode = BARCODE_PATH.matchEntire(path)?.groupValues?.get(1)
        return when {
            barcode != null -> json(product(barcode))
            path == SEARCH_PATH -> json(search(url.queryParameter("search_terms").orEmpty(), url.queryParameter("page_size")))
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun product(code: String): JsonObject {
        val product = products.firstOrNull { it.get("code").asString == code }
        return JsonObject().apply {
            addProperty("code", code)
            addProperty("status", if (product != null) 1 else 0)
            addProperty("status_verbose", if (product != null) "product found" else "product not found")
            if (product != null) add("product", product)
        }
    }

    private fun search(terms: String, pageSize: String?): JsonObject {
        val words = terms.lowercase().split(" ").filter { it.isNotBlank() }
        val found = products.filter { product ->
            val text = listOf("product_name", "product_name_en", "brands", "categories_hierarchy")
                .mapNotNull { product.get(it) }
                .joinToString(" ") { if (it.isJsonArray) it.asJsonArray.joinToString(" ") { tag -> tag.asString } else it.asString }
                .lowercase()
            words.all { text.contains(it) }
        }
        val size = pageSize?.toIntOrNull() ?: DEFAULT_PAGE_SIZE
        return JsonObject().apply {
            addProperty("count", found.size)
            addProperty("page", 1)
            addProperty("page_size", size)
            addProperty("skip", 0)
            add("products", JsonArray().apply { found.take(size).forEach { add(it) } })
        }
    }

    private fun json(body: JsonObject) =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())
}
