/*
 * Drives one mediation network through the host's steps as a JUnit test under Robolectric. The
 * network class named by a system property is built by reflection and initialized with the JSON
 * params. It is asked for server and client bids when it supports them, then used to create, load,
 * show and destroy one ad of the chosen format. Client bid params are merged into the same params
 * map before the adapter is created, so the order of steps matters. Every network call runs
 * through await, which keeps the main looper turning so callbacks posted there are delivered.
 */
package com.drabenex.xmediator

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.idleMainLooper
import com.x3mads.android.xmediator.core.api.ConsentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference

/**
 * Does the mediation host's part for one network and one format, and prints every result and
 * listener call, with the adapters' and SDKs' log lines: -Dnetwork=<class name> -Dformat=interstitial|rewarded|banner|app_open|native
 * -Dparams='{...}' (used for init and for the adapter; IABTCF_TCString, IABTCF_VendorConsents and
 * IABTCF_AddtlConsent in it are handed to ConsentUtils).
 */
@RunWith(RobolectricTestRunner::class)
class MediationHostExample {

    /**
     * The application and activity come from Robolectric; setup() takes the activity through
     * create, start and resume, so it can host a fullscreen show or a banner view.
     */
    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Network calls get the activity through this weak reference, while the test holds the strong
     * one in activity for its whole run.
     */
    private val activityReference = WeakReference(activity)

    @Test
    fun run() {
        // Routes android.util.Log output to standard out, so adapter and SDK log lines appear next
        // to the printed results.
        ShadowLog.stream = System.out
        // The network property is required. It must name a class with an accessible no-argument
        // constructor that implements MediationNetwork; otherwise the lookup, constructor call or
        // cast throws and the run stops here.
        val network = Class.forName(System.getProperty("network")).getDeclaredConstructor().newInstance() as MediationNetwork
        // Any value other than banner, native, rewarded or app_open is treated as an interstitial
        // by every when below.
        val format = System.getProperty("format", "interstitial")
        val json = JSONObject(System.getProperty("params", "{}"))
        // Copies each top-level JSON key with its value as parsed, so {"test":true} gives a
        // Boolean and a nested object stays a JSONObject. The map is mutable because client bid
        // params are added to it later.
        val params = json.keys().asSequence().associateWith<String, Any?> { json.get(it) }.toMutableMap()
        // Each consent string is read with a safe cast, so a missing key or a non-string value
        // reaches setTcfValues as null.
        ConsentUtils.setTcfValues(
            params["IABTCF_TCString"] as? String,
            params["IABTCF_VendorConsents"] as? String,
            params["IABTCF_AddtlConsent"] as? String
        )

        // Initialization and the readiness check both run through await, so SDK callbacks on the
        // main looper can complete them; the returned values are printed as they are.
        println("initialize: ${await { network.initialize(params, application, activityReference) }}")
        println("isInitialized: ${await { network.isInitialized(params, application) }}")

        // A network may implement both bidder interfaces; the two branches are independent, and
        // each runs only for the interface the network has.
        if (network is ServerBidderNetwork) {
            // Native shares the banner bidder, and app_open falls to the interstitial one.
            val bidder = when (format) {
                "banner", "native" -> network.createBannerServerBidderAdapter()
                "rewarded" -> network.createVideoServerBidderAdapter()
                else -> network.createInterstitialServerBidderAdapter()
            }
            // Only a successful bidder is asked for server params; a failure, or a null result
            // from getServerParams, prints the bidder result itself through the Elvis operator.
            println("server bidder params: ${(bidder as? Either.Success)?.let { await { it.value.getServerParams() } } ?: bidder}")
        }
        if (network is ClientBidderNetwork) {
            val slot = BidSlot("example-bid", null)
            // Consent flags come from the same params map; a missing key or a value that is not a
            // Boolean becomes null.
            val consent = ConsentConfiguration(
                params["com_drabenex_xmediator_has_user_consent"] as? Boolean,
                params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                params["com_x3mads_xmediator_is_child_directed"] as? Boolean
            )
            val bidder = await {
                when (format) {
                    "banner", "native" -> network.createBannerBidderAdapter(BannerBidderConfiguration(BannerSize.Phone, slot, consent))
                    "rewarded" -> network.createVideoBidderAdapter(BidderConfiguration(slot, consent))
                    else -> network.createInterstitialBidderAdapter(BidderConfiguration(slot, consent))
                }
            }
            // Bids are requested only from a successful bidder; bid stays null otherwise, and the
            // print then shows the bidder failure.
            val bid = (bidder as? Either.Success)?.let { await { it.value.getBids() } }
            // After printing, a successful bid's params are merged into params, overwriting keys
            // of the same name, so the adapter created below is built with them.
            println("bid: ${bid ?: bidder}")
            (bid as? Either.Success)?.let { params.putAll(it.value.params) }
        }

        // Adapter creation uses the params as they stand after the bid merge; an unrecognised
        // format creates an interstitial adapter.
        val created = await {
            when (format) {
                "banner" -> network.createBannerAdapter(BannerSize.Phone, params, application, activityReference)
                "native" -> network.createNativeAdapter(params, application, activityReference)
                "rewarded" -> network.createRewardedAdapter(params, application, activityReference)
                "app_open" -> network.createAppOpenAdapter(params, application, activityReference)
                else -> network.createInterstitialAdapter(params, application, activityReference)
            }
        }
        println("create $format adapter: $created")
        // One recording listener serves as load, show and, for rewarded, reward listener, so its
        // events list holds every callback in arrival order.
        val listener = RecordingListener { println("listener: $it") }
        // Only a successful creation of a fullscreen or banner adapter is exercised; a failure, or
        // any other adapter type, ends the run after the print above.
        when (val adapter = (created as? Either.Success)?.value) {
            is FullscreenAdapter -> {
                adapter.loadListener = listener
                adapter.showListener = listener
                if (format == "rewarded") adapter.rewardListener = listener
                adapter.onLoad()
                // The first event, loaded or failed, ends the wait; with no event it gives up
                // after ten seconds and goes on.
                waitFor { listener.events.isNotEmpty() }
                println("isReady: ${adapter.isReady}")
                // Show is attempted only when the adapter reports ready, so a failed load goes
                // straight to destroy.
                if (adapter.isReady) {
                    adapter.onShowed(activity)
                    // The show counts as over on an event named dismissed or one starting with
                    // failedToShow; other events such as impressions or clicks do not end the
                    // wait.
                    waitFor { listener.events.any { it == "dismissed" || it.startsWith("failedToShow") } }
                }
                // Destroy runs whether or not the ad was shown.
                adapter.onDestroy()
            }
            is BannerAdapter -> {
                adapter.loadListener = listener
                adapter.showListener = listener
                adapter.load()
                // As for fullscreen, the first load event or the ten-second limit ends the wait.
                waitFor { listener.events.isNotEmpty() }
                println("view: ${adapter.view}")
                // The view is placed in the activity only when load set one. The looper is then
                // idled so pending layout and impression work on the main thread can run before
                // destroy.
                adapter.view?.let { activity.setContentView(it) }
                idleMainLooper()
                adapter.destroy()
                // Printed to show whether destroy clears the view.
                println("view after destroy: ${adapter.view}")
            }
        }
    }

    /** Runs host work off the main thread while the main looper, where SDKs call back, is idled. */
    private fun <T> await(block: suspend () -> T): T {
        // The block runs on the Default dispatcher, not the test thread, so the test thread stays
        // free to idle the main looper. Blocking on it directly would keep queued SDK callbacks
        // from ever running.
        val deferred = CoroutineScope(Dispatchers.Default).async { block() }
        // After the ten-second limit waitFor returns even if the block is still running, and
        // runBlocking then waits for it without idling the looper. An exception thrown by the
        // block is rethrown by await().
        waitFor { deferred.isCompleted }
        return runBlocking { deferred.await() }
    }

    private fun waitFor(condition: () -> Boolean) {
        // The deadline is fixed once, and the condition is checked before each pass, so a
        // condition already true returns at once without idling. On timeout the method simply
        // returns, and callers cannot tell that apart from success.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            idleMainLooper()
            // The short sleep lets background threads make progress between looper passes.
            Thread.sleep(10)
        }
    }
}
