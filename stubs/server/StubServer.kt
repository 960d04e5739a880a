// A stand-in for the app's server, not the server itself: OkHttp's MockWebServer does the HTTP work
// on a loopback port, and this file computes the app's answers from the sample data in
// stubs/server/sample.json, with posted comments and questions kept in memory.
package com.zenbelix.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import java.io.File
import java.io.FileNotFoundException
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object StubServer {
    /** Items on one page of a news list or search; comments take rpp, clinics pageSize. */
    const val NEWS_PAGE_SIZE = 10

    /** Requests whose path starts with one of these prefixes are answered 500 ("/" for all). */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Requests whose path starts with one of these prefixes get their connection dropped. */
    val dropping: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Requests whose path starts with one of these prefixes are answered after a second, as on a slow network. */
    val slow: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The sample data as start() loaded it, with the posts added since; tests may change it. */
    lateinit var data: JsonObject

    /** The base URL of the running server, e.g. http://127.0.0.1:41234/. */
    lateinit var base: String

    private var server: MockWebServer? = null
    private val lock = Any()
    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private lateinit var png: ByteArray
    private lateinit var mp4: ByteArray

    /** sample.json, image.png or clip.mp4 from the folder in the property zenbelix.stub.dir (else stubs/server), or the class path. */
    private fun read(name: String): ByteArray = File(System.getProperty("zenbelix.stub.dir", "stubs/server"), name)
        .takeIf { it.isFile }?.readBytes() ?: StubServer::class.java.getResourceAsStream("/$name")?.use { it.readBytes() }
        ?: throw FileNotFoundException(name)

    /** Starts on a free loopback port (or the given one) with fresh sample data; returns the base URL. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = 0): String {
        shutdown()
        data = JsonParser.parseString(String(read("sample.json"), Charsets.UTF_8)).asJsonObject
        png = read("image.png")
        mp4 = read("clip.mp4")
        val s = MockWebServer()
        s.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        })
        s.start(InetAddress.getByName("127.0.0.1"), port)
        server = s
        // On port 80 the links carry no port: the app's image and mp4 patterns (AppController) match no ":port".
        base = if (s.port == 80) "http://127.0.0.1/" else "http://127.0.0.1:${s.port}/"
        return base
    }

    @JvmStatic
    @Synchronized
    fun shutdown() {
        server?.shutdown()
        server = null
        failing.clear()
        dropping.clear()
        slow.clear()
    }

    /** Runs the server until the process is stopped, printing its base URL. */
    @JvmStatic
    fun main(args: Array<String>) {
        println(start(args.firstOrNull()?.toInt() ?: 0))
        Thread.currentThread().join()
    }

    private fun answer(r: RecordedRequest): MockResponse {
        val url = r.requestUrl ?: return error(400, "bad request")
        val path = url.encodedPath()
        if (dropping.any { path.startsWith(it) }) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        if (failing.any { path.startsWith(it) }) return error(500, "server error")
        if (slow.any { path.startsWith(it) }) Thread.sleep(1000)
        return try {
            synchronized(lock) { route(r, url, url.pathSegments(), r.method == "POST") } ?: error(404, "not found")
        } catch (e: RuntimeException) {
            error(400, e.toString())
        }
    }

    private fun route(r: RecordedRequest, url: HttpUrl, seg: List<String>, post: Boolean): MockResponse? {
        val p = seg.joinToString("/")
        val q = { name: String -> url.queryParameter(name) }
        if (post) return when {
            seg.size == 2 && seg[0] == "comments" -> addComment(seg[1], form(r))
            p.startsWith("service/postComment/v-1/") -> addClinicPost("clinicComments", seg[3], form(r), "rate")
            p.startsWith("service/post-question/v-1/") -> addClinicPost("clinicQuestions", seg[3], parts(r), "phone")
            else -> null
        }
        return when {
            p == "config" || p == "sources" || p == "mothers" -> json(data[p])
            p == "appdata" -> json(JsonObject().apply {
                add("magazine", data["magazine"]); add("tools", data["tools"]); add("clinic", data["clinicCats"])
            })
            seg.size == 2 && seg[0] == "banner" -> data["banners"].asJsonObject[seg[1]]?.let { json(it) }
            p == "top" -> json(JsonArray().apply {
                data["top"].asJsonArray.mapNotNull { news(it.asString) }.forEach { add(obj("title" to it.s("title"), "record_id" to it.s("id"))) }
            })
            seg.size == 4 && seg[0] == "news" && seg[1] == "service" -> newsList(seg[2], "0", "date", seg[3], null)
            seg.size == 4 && seg[0] == "news" && seg[1] == "cat" -> newsList("0", seg[2], "date", seg[3], null)
            seg.size == 2 && seg[0] == "most" && seg[1] in listOf("visited", "comments") ->
                newsList(q("service_id"), q("cat_id"), seg[1], q("page"), null)
            seg.size == 2 && seg[0] == "search" -> newsList(q("service_id"), q("cat_id"), "date", q("page"), seg[1])
            seg.size == 3 && seg[0] == "news" && seg[1] == "full" -> newsBody(seg[2])
            seg.size == 2 && seg[0] == "comments" -> comments(seg[1], q("page"), q("rpp"))
            p == "Services/Ads/Search" -> clinics(q)
            p == "service/appointments/v-1" -> json(JsonArray().apply {
                clinicList().filter { it.b("featured") && it.b("hasReserve") }
                    .sortedByDescending { it["rating"].asDouble }.forEach { add(listItem(it)) }
            })
            seg.size == 4 && p.startsWith("service/addetails/v-1/") -> clinic(seg[3])?.let { json(ad(it)) }
            seg.size == 6 && seg[0] == "service" && seg[2] == "v-1" && seg[1] in listOf("comments", "questions-list") ->
                clinicPosts(if (seg[1] == "comments") "clinicComments" else "clinicQuestions", seg[3], seg[4], seg[5])
            seg.size == 2 && seg[0] == "images" && seg[1].endsWith(".png") -> bytes(png, "image/png", null)
            seg.size == 2 && seg[0] == "media" && seg[1].endsWith(".mp4") -> bytes(mp4, "video/mp4", r.getHeader("Range"))
            else -> null
        }
    }

    // ---- magazine ----

    private fun news(id: String) = data["news"].asJsonArray.map { it.asJsonObject }.find { it.s("id") == id }

    private fun commentList() = data["comments"].asJsonArray.map { it.asJsonObject }

    private fun commentCount(id: String) = commentList().count { it.s("news") == id }

    /** service or cat "0" (or a cat starting with 0, or absent) means no filter on it; keyword is sought in titles. */
    private fun newsList(service: String?, cat: String?, order: String, page: String?, keyword: String?): MockResponse {
        val all = data["news"].asJsonArray.map { it.asJsonObject }.filter {
            (service == null || service == "0" || it.s("service") == service) &&
                (cat == null || cat.startsWith("0") || it.s("cat") == cat || it.s("service") == cat) &&
                (keyword == null || it.s("title")!!.contains(keyword.trim(), ignoreCase = true))
        }.sortedByDescending { it.s("pdate") }
        val sorted = when (order) {
            "visited" -> all.sortedByDescending { it["hits"].asInt }
            "comments" -> all.sortedByDescending { commentCount(it.s("id")!!) }
            else -> all
        }
        return json(JsonArray().apply {
            page(sorted, page, NEWS_PAGE_SIZE).forEach {
                add(obj("record_id" to it.s("id"), "title" to it.s("title"), "pdate" to it.s("pdate"),
                    "title2" to it.s("title2"), "subtitle" to null, "nvimg" to "{base}images/${it.s("id")}.png"))
            }
        })
    }

    private fun newsBody(id: String): MockResponse? {
        val n = news(id) ?: return null
        val cats = data["magazine"].asJsonArray.map { it.asJsonObject }
        val catNames = (cats.flatMap { it["subCat"].asJsonArray.map { c -> c.asJsonObject } } + cats).associate { it.s("id") to it.s("name") }
        val related = data["news"].asJsonArray.map { it.asJsonObject }
            .filter { it.s("cat") == n.s("cat") && it.s("id") != id }.sortedByDescending { it.s("pdate") }
        return json(obj("record_id" to id, "title" to n.s("title"), "pdate" to n.s("pdate"),
            "body" to (n.s("body") ?: "<p>${n.s("title")}</p>"), "hits" to n["hits"].asString,
            "source" to (n.s("source") ?: "0")).apply {
            add("related", JsonArray().apply {
                related.forEach { r ->
                    add(obj("id" to r.s("id"), "title" to r.s("title")).apply {
                        add("cats", JsonArray().apply {
                            listOf(r.s("cat"), r.s("service")).forEach { add(obj("fa_cat_name" to catNames[it])) }
                        })
                    })
                }
            })
        })
    }

    /** Top-level comments newest first, each with its replies oldest first. */
    private fun comments(id: String, page: String?, rpp: String?): MockResponse? {
        news(id) ?: return null
        val list = commentList().filter { it.s("news") == id }
        fun fields(c: JsonObject) = obj("comment_id" to c.s("id"), "comment_name" to c.s("name"),
            "comment_message" to c.s("message"), "comment_date" to c.s("date"))
        val top = list.filter { it.s("parent") == null }.sortedByDescending { it.s("date") }
        return json(JsonArray().apply {
            page(top, page, rpp?.toInt() ?: 10).forEach { c ->
                add(fields(c).apply {
                    add("childs", JsonArray().apply {
                        list.filter { it.s("parent") == c.s("id") }.sortedBy { it.s("date") }.forEach { add(fields(it)) }
                    })
                })
            }
        })
    }

    /** A reply to a reply goes under the top-level comment. */
    private fun addComment(id: String, f: Map<String, String>): MockResponse? {
        news(id) ?: return null
        val message = f["message"]?.takeIf { it.isNotBlank() } ?: return error(400, "message is required")
        var parent = f["parent_id"]?.takeIf { it.isNotEmpty() }
        if (parent != null) {
            val c = commentList().find { it.s("id") == parent && it.s("news") == id } ?: return error(400, "no such comment")
            parent = c.s("parent") ?: parent
        }
        val all = data["comments"].asJsonArray
        all.add(obj("id" to ((all.maxOfOrNull { it.asJsonObject.s("id")!!.toInt() } ?: 0) + 1).toString(),
            "news" to id, "parent" to parent, "name" to (f["name"] ?: ""), "message" to message, "date" to now("yyyyMMddHHmmss")))
        return json(JsonObject())
    }

    // ---- clinics ----

    private fun clinicList() = data["clinics"].asJsonArray.map { it.asJsonObject }

    private fun clinic(id: String) = clinicList().find { it["id"].asString == id }

    private fun categoryName(c: JsonObject) =
        data["clinicCats"].asJsonArray.map { it.asJsonObject }.find { it.s("id") == c.s("groupId") }?.s("name") ?: ""

    private fun listItem(c: JsonObject) = obj("title" to c.s("title"), "address" to c.s("address"), "image" to c.s("image"),
        "categoryName" to categoryName(c)).apply {
        add("id", c["id"]); add("discount", c["discount"]); addProperty("isfeatured", c.b("featured"))
        add("adType", c["adType"]); add("rating", c["rating"])
    }

    /** Kilometres between two points. */
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val rad = Math.PI / 180
        val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
        return 12742 * asin(sqrt(a))
    }

    /** groupId "0" and lat/lng "0" mean no filter; with a location, clinics within threshold km, nearest first. */
    private fun clinics(q: (String) -> String?): MockResponse {
        val group = q("groupId")?.takeIf { it.isNotEmpty() && it != "0" }
        val keyword = q("q")?.trim().orEmpty()
        val lat = q("lat")?.toDoubleOrNull() ?: 0.0
        val lng = q("lng")?.toDoubleOrNull() ?: 0.0
        val near = lat != 0.0 || lng != 0.0
        val threshold = q("threshold")?.toDoubleOrNull() ?: 2.0
        val dist = { c: JsonObject -> distance(lat, lng, c.s("lat")!!.toDouble(), c.s("lng")!!.toDouble()) }
        var list = clinicList().filter {
            (group == null || it.s("groupId") == group) && it.s("title")!!.contains(keyword, ignoreCase = true) &&
                (q("hasDiscount") != "true" || it["discount"].asInt > 0) && (q("hasReserve") != "true" || it.b("hasReserve")) &&
                (!near || dist(it) <= threshold)
        }
        list = if (near) list.sortedBy(dist) else list.sortedByDescending { it.b("featured") }
        return json(JsonArray().apply { page(list, q("page"), q("pageSize")?.toInt() ?: 20).forEach { add(listItem(it)) } })
    }

    private fun ad(c: JsonObject): JsonObject {
        val photos = c["photoGallery"]?.asJsonArray ?: JsonArray()
        val out = obj("title" to c.s("title"), "address" to c.s("address"), "website" to c.s("website"), "image" to c.s("image"),
            "description" to c.s("description"), "catalog" to c.s("catalog"), "instagram" to c.s("instagram"),
            "telegram" to c.s("telegram"), "cover" to c.s("cover"), "lat" to c.s("lat"), "lng" to c.s("lng"),
            "categoryName" to categoryName(c))
        out.add("id", c["id"]); out.add("mobile", c["mobile"]); out.add("phone", c["phone"]); out.add("discount", c["discount"])
        out.add("ratings", c["rating"]); out.add("photoGallery", photos); out.add("videoGallery", c["videoGallery"] ?: JsonArray())
        out.addProperty("hasGallery", photos.size() > 0)
        out.addProperty("hasMap", c.s("lat") != null && c.s("lat") != "0")
        out.add("amenities", JsonArray().apply { c["amenities"]?.asJsonArray?.forEach { add(obj("name" to it.asString)) } })
        // One entry a day, DayOfWeek 0 (Sunday) to 6 (Saturday); the days in "closed" are shut.
        out.add("workingHours", c.s("hours")?.let { hours ->
            val closed = c["closed"]?.asJsonArray?.map { it.asInt } ?: emptyList()
            JsonArray().apply {
                (0..6).forEach { d ->
                    add(obj("start" to hours.substringBefore('-'), "end" to hours.substringAfter('-')).apply {
                        addProperty("open", d !in closed); addProperty("DayOfWeek", d)
                    })
                }
            }
        })
        return out
    }

    /** Newest first, each with its children (the clinic's replies or answers). */
    private fun clinicPosts(key: String, id: String, page: String, count: String): MockResponse? {
        clinic(id) ?: return null
        val list = data[key].asJsonArray.map { it.asJsonObject }.filter { it["ad"].asString == id }.sortedByDescending { it.s("date") }
        return json(JsonArray().apply {
            page(list, page, count.toInt()).forEach { c ->
                add(obj("id" to c.s("id"), "date" to c.s("date"), "userName" to c.s("userName"), "message" to c.s("message"))
                    .apply { add("children", c["children"]) })
            }
        })
    }

    /** A comment (with its optional rate) or a question (with its required phone and name). */
    private fun addClinicPost(key: String, id: String, f: Map<String, String>, extra: String): MockResponse? {
        val c = clinic(id) ?: return null
        val question = key == "clinicQuestions"
        val message = f["message"]?.trim().orEmpty()
        if (message.isEmpty() || question && (f["phone"].isNullOrBlank() || f["name"].isNullOrBlank()))
            return error(400, "لطفا همه موارد را وارد کنید")
        val all = data[key].asJsonArray
        all.add(obj("id" to ((all.maxOfOrNull { it.asJsonObject.s("id")!!.toInt() } ?: 0) + 1).toString(), "date" to now("yyyy/MM/dd"),
            "userName" to (f["name"] ?: ""), "message" to message, extra to f[extra]).apply {
            add("ad", c["id"]); add("children", JsonArray())
        })
        return json(obj("message" to if (question) "پرسش شما ثبت شد." else "نظر شما ثبت شد."))
    }

    // ---- helpers ----

    private fun JsonObject.s(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.b(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false

    private fun obj(vararg pairs: Pair<String, String?>) = JsonObject().apply { pairs.forEach { addProperty(it.first, it.second) } }

    /** page is 1-based; a missing or smaller page is page 1. */
    private fun <T> page(list: List<T>, page: String?, size: Int): List<T> {
        val from = ((page?.toInt() ?: 1).coerceAtLeast(1) - 1) * size
        return if (size <= 0 || from >= list.size) emptyList() else list.subList(from, minOf(list.size, from + size))
    }

    private fun now(pattern: String) = SimpleDateFormat(pattern, Locale.US).format(Date())

    private fun json(e: JsonElement?) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(e).replace("{base}", base))

    private fun error(code: Int, message: String) = json(obj("message" to message)).setResponseCode(code)

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun form(r: RecordedRequest) = r.body.readUtf8().split('&').filter { '=' in it }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }

    /** The fields of a multipart/form-data body, by their name. */
    private fun parts(r: RecordedRequest): Map<String, String> {
        val boundary = r.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return emptyMap()
        return r.body.readUtf8().split("--$boundary").mapNotNull { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
    }

    /** The whole file, or the bytes a "bytes=N-" or "bytes=N-M" range asks for. */
    private fun bytes(b: ByteArray, type: String, range: String?): MockResponse {
        val r = MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes")
        val m = range?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) } ?: return r.setBody(Buffer().write(b))
        val from = m.groupValues[1].toInt()
        if (from >= b.size) return r.setResponseCode(416).setHeader("Content-Range", "bytes */${b.size}")
        val to = minOf(m.groupValues[2].toIntOrNull() ?: (b.size - 1), b.size - 1)
        return r.setResponseCode(206).setHeader("Content-Range", "bytes $from-$to/${b.size}")
            .setBody(Buffer().write(b, from, to + 1 - from))
    }
}
