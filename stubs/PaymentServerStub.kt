// Stand-in for the church's donation-request server, which can't be had here (a billing service).
// It keeps requests in memory: POST /requests {"id","plan"} stores one as "pending", GET
// /requests/<id> returns {"id","plan","status"} or 404. It never approves anything by itself: only
// a test's own call to setStatus changes a request, so the app's tier stays locked (unpaid).
package ru.taldarel.app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

class PaymentServerStub(port: Int) : AutoCloseable {
    private class Request(val plan: String, @Volatile var status: String)

    private val requests = ConcurrentHashMap<String, Request>()
    /** How many status questions (GET) have been answered. */
    val answered = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/requests") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val id = exchange.requestURI.path.removePrefix("/requests").trim('/')
        when {
            exchange.requestMethod == "POST" && id.isEmpty() -> {
                val body = JSONObject(exchange.requestBody.bufferedReader(Charsets.UTF_8).use { it.readText() })
                requests[body.getString("id")] = Request(body.getString("plan"), "pending")
                exchange.sendResponseHeaders(201, -1)
            }
            exchange.requestMethod == "GET" && id.isNotEmpty() -> {
                val request = requests[id] ?: return exchange.sendResponseHeaders(404, -1)
                val json = JSONObject().put("id", id).put("plan", request.plan).put("status", request.status)
                val bytes = json.toString().toByteArray(Charsets.UTF_8)
                exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
                answered.incrementAndGet()
            }
            else -> exchange.sendResponseHeaders(405, -1)
        }
    }

    /** The status of a stored request, or null when there is none. */
    fun status(id: String): String? = requests[id]?.status

    /** The ids of the stored requests. */
    fun ids(): Set<String> = requests.keys.toSet()

    /** Approves ("approved") or rejects ("rejected") a request: a test's own call, nothing else. */
    fun setStatus(id: String, status: String) {
        requests.getValue(id).status = status
    }

    override fun close() = server.stop(0)
}

/** Starts the stand-in on the port the app's payment_server_url names (8765 unless given). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8765
    PaymentServerStub(port)
    println("Payment server stand-in on http://127.0.0.1:$port")
}
