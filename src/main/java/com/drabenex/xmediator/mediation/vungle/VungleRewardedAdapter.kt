/*
 * Adapts a Vungle rewarded ad to the mediator's RewardedAdapter contract, following the same load,
 * play and destroy flow as the interstitial adapter. onLoad creates a RewardedAd for the
 * placement, wires the listener and loads the markup; onShowed calls play; onDestroy unhooks the
 * listener and releases the ad. The rewardedAd field is the shared state: isReady and play depend
 * on it, and both do nothing useful while it is null. Callbacks are logged and forwarded to
 * loadListener, showListener or rewardListener, and each forward is skipped when that listener is
 * null.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

class VungleRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>?,
    private val application: Application,
    private val loadParams: VungleLoadParams
): RewardedAdapter() {

    private var rewardedAd: RewardedAd? = null

    /**
     * Returns false before onLoad or after onDestroy, because the field is null in both cases.
     */
    override val isReady get() = rewardedAd?.canPlayAd() ?: false

    override fun onLoad() {
        // Setting adListener ahead of load ensures that the loaded or failed callback is delivered
        // to rewardedListener.
        this.rewardedAd = RewardedAd(provideContext(), loadParams.placementId)
            .apply {
                adListener = rewardedListener
                load(loadParams.adMarkup)
            }
    }

    override fun onShowed(activity: Activity) {
        // Play relies on the context picked in provideContext during onLoad; the passed activity
        // plays no part.
        rewardedAd?.play()
    }

    override fun onDestroy() {
        // Detaching comes before dropping the reference, so late SDK events are not forwarded to
        // the base listeners.
        rewardedAd?.adListener = null
        rewardedAd = null
    }

    /**
     * The flag forces the application context. Without it, the activity from the weak reference is
     * used, and a null reference or a collected activity falls back to the application.
     */
    private fun provideContext(): Context {
        return if (loadParams.useApplicationContextForFullscreen) {
            XMediatorLogger.debug(Category.vungle) {
                "Using application context to load rewarded ad."
            }
            application
        } else {
            activityWeakReference?.get() ?: application
        }
    }

    private val rewardedListener = object : RewardedAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) {
                "Rewarded.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}"
            }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        // Load errors carry both the code and the message into RequestFailed.
        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) {
                "Rewarded.LoadOnError: Code ${adError.code} - ${adError.errorMessage}"
            }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode = adError.code,
                    errorMessage = adError.errorMessage
                )
            )
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Rewarded.OnShowed for: ${baseAd.placementId}"
            }
            showListener?.onShowed()
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.warning(Category.vungle) {
                "Rewarded.ShowOnError: Code ${adError.code}- ${adError.errorMessage}"
            }
            // Only the SDK error code is passed on; the message appears in the log alone.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.code))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) {
                "Rewarded.OnNetworkImpression for: ${baseAd.placementId}"
            }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Rewarded.OnClicked for: ${baseAd.placementId}"
            }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Rewarded.OnDismissed for: ${baseAd.placementId}"
            }
            showListener?.onDismissed()
        }

        // This event is logged but not forwarded.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Rewarded.OnLeftApplication for: ${baseAd.placementId}"
            }
        }

        override fun onAdRewarded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) {
                "Rewarded.OnAdRewarded for: ${baseAd.placementId}"
            }
            // The reward goes through rewardListener, separately from showListener, and is dropped
            // when rewardListener is null.
            rewardListener?.onEarnReward()
        }
    }
}
