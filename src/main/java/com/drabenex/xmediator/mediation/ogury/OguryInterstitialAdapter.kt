/*
 * Supplies the interstitial ad for OguryFullscreenAdapter, built from the application and the ad
 * unit.
 */
package com.drabenex.xmediator.mediation.ogury

import android.app.Application
import com.ogury.ed.OguryInterstitialAd
import com.ogury.ed.OguryInterstitialAdListener

class OguryInterstitialAdapter(
    private val loadParams: OguryLoadParams,
    private val application: Application
) : OguryFullscreenAdapter<OguryInterstitialAdListener>("Interstitial") {

    /**
     * The adapter registers itself as the listener, so the shared callbacks receive this ad's
     * events.
     */
    override fun createAd() = OguryInterstitialAd(application, loadParams.adUnitId).apply { setListener(this@OguryInterstitialAdapter) }
}
