/*
 * Exercises the ad-string service against a local HTTP server under Robolectric. The server
 * answers every request with the configured status and body. Two requests are issued back to back,
 * and the main looper is idled for a fixed window before the collected results are printed.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.unity.infrastructure.AdStringServiceDefault
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Starts a server on this machine's loopback that answers -Dstatus (200) with -Dbody, asks the
 * Unity ad-string service for it twice in a row (the second call supersedes the first) and prints
 * what arrives; then cancels the service and stops the server.
 */
@RunWith(RobolectricTestRunner::class)
class AdStringExample {

    @Test
    fun run() {
        // The status must parse as an Int; a non-numeric property throws before the server starts.
        val status = System.getProperty("status", "200").toInt()
        val body = System.getProperty("body", "<ad markup/>").toByteArray()
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The context at / matches every path, so both ad requests reach this handler, and each
        // logs its call query in the URI.
        server.createContext("/") { exchange ->
            println("server: ${exchange.requestURI} answers $status")
            // The declared length is the body's byte count, e.g. 12 for the default <ad markup/>.
            exchange.sendResponseHeaders(status, body.size.toLong())
            // Closing the body stream completes the exchange.
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The URL is built from the bound loopback address and the chosen port, so it always
        // points at this server.
        val url = "http://${server.address.address.hostAddress}:${server.address.port}/ad"
        val service = AdStringServiceDefault()
        // Results are appended in the order their callbacks run, so they print in arrival order
        // rather than call order.
        val results = mutableListOf<Result<String>>()
        service.getAdString("$url?call=1") { results += it }
        service.getAdString("$url?call=2") { results += it }

        // The full two seconds are always spent idling the main looper, with no early exit, so
        // callbacks that arrive late are still collected.
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) {
            idleMainLooper()
            Thread.sleep(10)
        }
        results.forEach { println("ad string: $it") }
        // The service is cancelled before the server stops, and stop(0) closes the server without
        // waiting for open exchanges.
        service.cancel()
        server.stop(0)
    }
}
