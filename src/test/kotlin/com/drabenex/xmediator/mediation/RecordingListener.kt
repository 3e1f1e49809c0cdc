/*
 * Test helpers for driving ad adapters under Robolectric. RecordingListener implements all three
 * host listener interfaces and logs each call as a short string. play wires it into a fullscreen
 * adapter, loads, flushes the main looper, shows when ready and flushes again. value unwraps a
 * successful Either for assertions.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import org.robolectric.Shadows.shadowOf

/** Records, in order, every call that an adapter makes to the host's listeners. */
class RecordingListener(private val onEvent: (String) -> Unit = {}) : LoadableListener, AdapterShowListener, RewardListener {
    // Public and mutable, so tests can read it or clear it between steps.
    val events = mutableListOf<String>()

    // Appends before calling onEvent, so the callback already sees the event in events.
    private fun record(event: String) {
        events += event
        onEvent(event)
    }

    // Example: a creative id of "c1" is recorded as "loaded c1".
    override fun onLoaded(adapterLoadInfo: AdapterLoadInfo) = record("loaded ${adapterLoadInfo.creativeId}")
    override fun onFailedToLoad(error: AdapterLoadError) = record("failedToLoad $error")
    override fun onShowed() = record("showed")
    override fun onClicked() = record("clicked")
    override fun onNetworkImpression() = record("impression")
    override fun onDismissed() = record("dismissed")
    override fun onFailedToShow(error: AdapterShowError) = record("failedToShow $error")
    override fun onEarnReward() = record("reward")
}

/** Runs what is posted to the main thread, as the SDKs call back there. */
fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Casts without checking: on an error Either the cast throws and fails the test.
 */
fun <T> Either<*, T>.value() = (this as Either.Success).value

/**
 * Loads the adapter and shows it on the activity once it is ready, as the host does; the reward
 * listener is set for the rewarded format only. Returns what the listener heard, and goes on hearing.
 */
fun FullscreenAdapter.play(activity: Activity, rewarded: Boolean = false): List<String> {
    val listener = RecordingListener()
    // All listeners are set before onLoad, so no callback is missed.
    loadListener = listener
    showListener = listener
    if (rewarded) rewardListener = listener
    onLoad()
    // Delivers the load callback, so isReady reflects its outcome.
    idleMainLooper()
    // Example: a failed load leaves isReady false, so the list holds only the "failedToLoad" entry
    // and no show happens.
    if (isReady) onShowed(activity)
    // Delivers the callbacks that the show posted.
    idleMainLooper()
    // The live list is returned, so events arriving later still append to it.
    return listener.events
}
