/*
 * Tests `AdStringServiceDefault` against a local `HttpServer`. Results arrive through callbacks
 * posted to the main looper, so a test must pump that looper with `idleFor` before any result
 * shows up in `results`. Each recorded line holds whether the callback ran on the main thread,
 * followed by the body or the error message. Closing the latch lets the held "/slow" request
 * answer, which makes it possible to test superseded and cancelled calls.
 */
package com.drabenex.xmediator.mediation.unity

import android.os.Looper
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.unity.infrastructure.AdStringServiceDefault
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Fetches from a server on this machine's loopback; "/slow" answers once the test releases it. */
@RunWith(RobolectricTestRunner::class)
class AdStringServiceDefaultTest {

    private val release = CountDownLatch(1)
    private val executor = Executors.newCachedThreadPool()
    /**
     * Port 0 lets the system pick a free port; `get` reads the actual port back from
     * `server.address`.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // The wait is capped at 5 seconds, so a test that never closes the latch cannot block
            // a server thread for good.
            if (path == "/slow") release.await(5, TimeUnit.SECONDS)
            val body = "ad for $path".toByteArray()
            // "/missing" gets a 404 and every other path a 200; both send the same kind of body.
            exchange.sendResponseHeaders(if (path == "/missing") 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // The cached pool gives each exchange its own thread, so a held "/slow" does not hold up
        // "/ad".
        executor = this@AdStringServiceDefaultTest.executor
        start()
    }
    private val service = AdStringServiceDefault()
    private val results = mutableListOf<String>()

    private fun get(path: String) =
        service.getAdString("http://${server.address.address.hostAddress}:${server.address.port}$path") { result ->
            results += "main=${Looper.myLooper() == Looper.getMainLooper()} ${result.getOrElse { it.message }}"
        }

    /**
     * Pumps the main looper every 10 ms until `until` holds or the time runs out. With the default
     * condition, it simply waits the whole period so late callbacks get a chance to arrive.
     */
    private fun idleFor(millis: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < end) {
            idleMainLooper()
            Thread.sleep(10)
        }
    }

    @After
    fun stopServer() {
        // Closes the latch before stopping, so any handler still waiting on "/slow" returns and
        // the pool can shut down.
        release.countDown()
        server.stop(0)
        executor.shutdownNow()
    }

    @Test
    fun `a 2xx answer gives its body on the main thread and another code an http error`() {
        get("/ad")
        idleFor(5_000) { results.size == 1 }
        get("/missing")
        idleFor(5_000) { results.size == 2 }

        // A 404 is reported as the error message "ad_string_http_error_404", also on the main
        // thread.
        assertEquals(listOf("main=true ad for /ad", "main=true ad_string_http_error_404"), results)
    }

    @Test
    fun `a newer call supersedes an older one and cancel ends the one in flight`() {
        get("/slow")
        get("/ad")
        // "/slow" is still held, so only the newer "/ad" can finish here. After the latch is
        // released, the wait gives "/slow" time to answer, and it must not be recorded.
        idleFor(5_000) { results.isNotEmpty() }
        release.countDown()
        idleFor(500)
        get("/slow")
        // Cancelled right after starting; the latch is already open, so "/slow" would answer at
        // once, yet nothing may be recorded.
        service.cancel()
        idleFor(500)

        assertEquals(listOf("main=true ad for /ad"), results)
    }
}
