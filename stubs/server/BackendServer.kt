// Stand-in for the app's backend (and the location and profile services it calls), for tests and
// the start: an HTTP server on 127.0.0.1 that computes every answer from catalog.json and keeps
// what is posted to it.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

class BackendServer(val catalog: JsonObject = JsonParser.parseString(File("stubs/server/catalog.json").readText()).asJsonObject) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()

    /** Each request as "METHOD /path?query", in order. */
    val requests = CopyOnWriteArrayList<String>()

    /** Each posted body, by path. */
    val posted = mutableMapOf<String, MutableList<JsonElement>>()

    val url get() = "http://127.0.0.1:${http.address.port}"

    fun start() = apply {
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun list(name: String) = catalog.getAsJsonArray(name).map { it.asJsonObject }

    private fun ringtones() = list("ringtones").map { r ->
        r.deepCopy().apply { addProperty("url", "https://cdn.ringsfree.example/audio/${r["id"].asString}.wav") }
    }

    private fun page(items: List<JsonObject>, page: Int, size: Int = PAGE_SIZE) = JsonObject().apply {
        add("data", JsonArray().apply { items.drop((page - 1) * size).take(size).forEach(::add) })
        addProperty("more", page * size < items.size)
        addProperty("total", items.size)
    }

    private fun data(items: List<JsonElement>) = JsonObject().apply { add("data", JsonArray().apply { items.forEach(::add) }) }

    private fun JsonObject.text(key: String) = get(key)?.asString.orEmpty()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        requests += "${exchange.requestMethod} $path${exchange.requestURI.rawQuery?.let { "?$it" } ?: ""}"
        val body = exchange.requestBody.readBytes().decodeToString()
        if (exchange.requestMethod == "POST") {
            synchronized(posted) { posted.getOrPut(path) { mutableListOf() } += if (body.isBlank()) JsonObject() else JsonParser.parseString(body) }
        }
        val pageNumber = query["page"]?.toIntOrNull() ?: 1
        val caller = list("locations").firstOrNull { it.text("ip") == exchange.remoteAddress.address.hostAddress }
        val answer: Any? = when {
            path == "/categories" -> data(list("categories"))
            path == "/ringtones" && query.containsKey("category") ->
                if (list("categories").none { it.text("id") == query["category"] }) null else page(ringtones().filter { it.text("categoryId") == query["category"] }, pageNumber)
            path == "/ringtones" && query.containsKey("hashtag") ->
                data(ringtones().filter { query["hashtag"] in it.text("hashtags").split(',') })
            path == "/ringtones" -> page(ringtones().sortedByDescending { it.text("date") }, pageNumber, NEW_SIZE)
            path == "/collections" -> data(list("collections"))
            path == "/collections/top" -> data(listOf(JsonObject().apply {
                addProperty("hashtag", "topdown")
                add("templist", JsonArray().apply { ringtones().sortedByDescending { it["downloads"].asInt }.take(NEW_SIZE).forEach(::add) })
            }))
            path == "/home" -> page(ringtones().sortedByDescending { it.text("date") }, pageNumber).let {
                JsonObject().apply {
                    add("ringtones", it["data"])
                    addProperty("pageToken", "page-$pageNumber")
                    addProperty("end", !it["more"].asBoolean)
                }
            }
            path == "/home/info" -> JsonObject().apply {
                addProperty("isS3Ringtones", true)
                add("ringtones", JsonArray().apply { ringtones().take(5).forEach(::add) })
            }
            path == "/moreapps" -> data(list("moreApps"))
            path == "/keywords" -> JsonArray().apply { catalog["keywords"].asJsonArray.forEach { k -> add(JsonObject().apply { add("name", k) }) } }
            path == "/suggestions" -> suggestions(query["q"].orEmpty().lowercase())
            path == "/search" -> page(ringtones().filter {
                if (query["category"] != "-1") it.text("categoryId") == query["category"]
                else query["q"].orEmpty().lowercase().let { q -> q in it.text("name").lowercase() || q in it.text("hashtags") }
            }, pageNumber)
            path.startsWith("/audio/") -> return send(exchange, 200, wav(path.hashCode()), "audio/wav")
            path == "/json" -> caller?.deepCopy()?.apply { remove("ip") } ?: JsonObject()
            path == "/config" -> JsonObject().apply {
                caller?.let { addProperty("country", it.text("country")) }
                add("configs", JsonObject().apply { addProperty(query["key"], catalog["config"].toString()) })
            }
            path == "/server/default" -> JsonObject().apply {
                val servers = catalog.getAsJsonObject("servers")
                add("ip", servers[query["country"]] ?: servers["default"])
            }
            path == "/api/platform/profiles/access" -> JsonObject().apply {
                add("data", JsonParser.parseString(body).asJsonObject.apply { addProperty("token", "token-${body.hashCode()}") })
            }
            path == "/user/check" -> JsonObject().apply {
                val email = JsonParser.parseString(body).asJsonObject.text("email")
                addProperty("accepted", catalog["users"].asJsonArray.any { it.asString == email })
            }
            exchange.requestMethod == "POST" -> JsonObject().apply { addProperty("ok", true) }
            else -> null
        }
        if (answer == null) send(exchange, 404, "{}".toByteArray()) else send(exchange, 200, gson.toJson(answer).toByteArray())
    }

    private fun suggestions(q: String): JsonArray = JsonArray().apply {
        fun add(key: String, name: String, type: String) = add(JsonObject().apply {
            addProperty("searchkey", key); addProperty("name", name); addProperty("type", type)
        })
        list("categories").filter { q in it.text("name").lowercase() }.forEach { add(it.text("id"), it.text("name"), "category") }
        list("collections").filter { q in it.text("hashtag") }.forEach { add(it.text("hashtag"), it.text("name"), "collection") }
        list("ringtones").filter { q in it.text("name").lowercase() }.forEach { add(it.text("name"), it.text("name"), "keyword") }
    }

    /** A short 8 kHz mono 8-bit tone whose pitch depends on [seed]. */
    private fun wav(seed: Int): ByteArray {
        val samples = ByteArray(800) { i -> (128 + 100 * Math.sin(i * (0.2 + (seed and 7) * 0.05))).toInt().toByte() }
        return ByteBuffer.allocate(44 + samples.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples.size); put("WAVEfmt ".toByteArray())
            putInt(16); putShort(1); putShort(1); putInt(8000); putInt(8000); putShort(1); putShort(8)
            put("data".toByteArray()); putInt(samples.size); put(samples)
        }.array()
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String = "application/json") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val PAGE_SIZE = 5
        const val NEW_SIZE = 20
    }
}
