/*
 * Connects the Fyber (InneractiveAdManager) SDK to the mediation framework. Initialization parses
 * the param map into FyberInitParams, calls the SDK's callback-based initialize and suspends until
 * its listener fires. On success it may first clear stored privacy data, then reapplies consent
 * and records the params in a shared SingleInit, which later isInitialized calls query. Each
 * adapter-creation method parses load params, pushes consent to the SDK and wraps the params in a
 * fullscreen or banner adapter. A parse error is returned as the error result before any SDK call
 * is made.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import com.x3mads.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

class XMediatorFyberMediationNetwork : MediationNetwork {

    /**
     * Shared between initialization and isInitialized: the success callback records params through
     * wasInitializedWith, and isInitialized asks isInitializedFor with freshly parsed params.
     */
    private val initOrchestrator = SingleInit()

    /**
     * A params parse failure is reported as an error rather than false; otherwise the answer comes
     * only from what a prior successful initialize recorded.
     */
    override suspend fun isInitialized(
        params: Dictionary,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        when (val initParams = FyberInitParams.createFrom(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initOrchestrator.isInitializedFor(initParams.value)
        }

    /**
     * Only params that parse successfully reach the SDK; the result resolves when the SDK's init
     * listener reports a status.
     */
    override suspend fun initialize(
        params: Dictionary,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): FyberInit =
        when (val initParams = FyberInitParams.createFrom(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initializeFyber(applicationContext, initParams.value)
        }

    override suspend fun createInterstitialAdapter(
        params: Dictionary,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): FullscreenAdapterCreate =
        when (val loadParams = FyberLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> loadParams.value.let { successParams ->
                updateConsentInformation(successParams.consent)
                // Consent is pushed on each adapter creation, not just at init, so the SDK holds
                // this request's privacy values before the adapter exists.
                success(FyberFullscreenAdapter(successParams))
            }
        }

    override suspend fun createRewardedAdapter(
        params: Dictionary,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): RewardedAdapterCreate =
        when (val loadParams = FyberLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> loadParams.value.let { successParams ->
                updateConsentInformation(successParams.consent)
                // Rewarded ads reuse the same fullscreen adapter class as interstitials.
                success(FyberFullscreenAdapter(successParams))
            }
        }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Dictionary,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): BannerAdapterCreate =
        when (val loadParams = FyberLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> loadParams.value.let { successParams ->
                updateConsentInformation(successParams.consent)
                // Unlike the fullscreen adapters, the banner adapter also receives the
                // Application.
                success(FyberBannerAdapter(successParams, application))
            }
        }

    /**
     * wrapCallback turns the SDK's listener into a suspending result; each branch of the listener
     * resumes the continuation exactly once.
     */
    private suspend fun initializeFyber(
        context: Context,
        fyberInitParams: FyberInitParams
    ): Either<AdapterLoadError, Unit> = wrapCallback(coroutineContext) { safeContinuation ->

        InneractiveAdManager.initialize(
            context,
            fyberInitParams.appId
        ) { status ->

            if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                XMediatorLogger.debug(Category.fyber) { "Initialization: ${status.name}" }
                // Clearing must precede updateConsentInformation, otherwise the US privacy string
                // set just afterwards would be wiped again.
                resetConsent(fyberInitParams)
                updateConsentInformation(fyberInitParams.consent)
                // Recorded only on success, so a failed init leaves isInitialized answers
                // unchanged.
                initOrchestrator.wasInitializedWith(fyberInitParams)

                safeContinuation.resume(success(Unit))
            } else {
                // Any status other than SUCCESSFULLY maps to AdapterLoadError.Initialization; the
                // specific status name only reaches the log.
                XMediatorLogger.error(Category.fyber) { "Initialization: error ${status.name}" }
                safeContinuation.resume(error(AdapterLoadError.Initialization))
            }
        }
    }

    /**
     * No-op unless the resetConsent flag is true; when set, both the GDPR consent data and the US
     * privacy string are cleared.
     */
    private fun resetConsent(fyberInitParams: FyberInitParams) {
        if (!fyberInitParams.resetConsent) {
            return
        } else {
            InneractiveAdManager.clearGdprConsentData()
            InneractiveAdManager.clearUSPrivacyString()
        }
    }

    /**
     * Applies the TC string first, then the US privacy string, then the COPPA flag.
     */
    private fun updateConsentInformation(consent: Consent) {
        updateThroughConsentResolver()
        updateCCPAStatus(consent.doNotSell)
        updateCOPPAStatus(consent.isChildDirected)
    }

    /**
     * Maps the three states to fixed strings: null gives "1---", true gives "1YY-", false gives
     * "1YN-".
     */
    private fun updateCCPAStatus(doNotSell: Boolean?) {
        if (doNotSell == null) InneractiveAdManager.setUSPrivacyString("1---")
        else InneractiveAdManager.setUSPrivacyString(if (doNotSell) "1YY-" else "1YN-")
    }

    /**
     * Only an explicit true calls the SDK; false or null makes no call, so nothing here undoes an
     * earlier COPPA setting.
     */
    private fun updateCOPPAStatus(isChildDirected: Boolean?) {
        if (isChildDirected != true) return
        InneractiveAdManager.currentAudienceAppliesToCoppa()
    }

    private fun updateThroughConsentResolver() {
        logConsent()
        // When ConsentUtils returns null, no call is made and whatever GDPR string the SDK already
        // holds stays in place.
        ConsentUtils.getTcString()?.also { InneractiveAdManager.setGdprConsentString(it) }
    }

    /**
     * With vendor id 123 and consent true the log reads "Consent status of vendorId: 123 with
     * value: true"; without a vendor id only the prefix is logged.
     */
    private fun logConsent() {
        val tcStringBuilder = StringBuilder("Consent status of vendorId:")
        Consent.tcfVendorId?.also {
            tcStringBuilder.append(" $it")
            ConsentUtils.hasTcConsent(it)?.also { consent -> tcStringBuilder.append(" with value: $consent") }
        }
        XMediatorLogger.debug(Category.fyber) { tcStringBuilder.toString() }
    }
}
