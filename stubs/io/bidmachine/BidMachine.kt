// Stand-in for the BidMachine ads SDK (not served here): its initialization by seller id, its settings
// (test mode, logging, targeting, consent), and the auction that each ad request runs, priced from the request.
package io.bidmachine

import android.content.Context
import android.util.Log
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

object BidMachine {
    internal var sellerId: String? = null
        private set
    internal var testMode = false
        private set
    private var logging = false
    var targetingParams: TargetingParams? = null
        private set
    var subjectToGdpr: Boolean? = null
        private set
    var consentGiven: Boolean? = null
        private set
    var usPrivacyString: String? = null
        private set
    var coppaStatus: Boolean? = null
        private set

    fun isInitialized(): Boolean = sellerId != null

    fun initialize(context: Context, sellerId: String) {
        if (sellerId.isBlank()) {
            Log.e("BidMachine", "Seller id is blank")
            return
        }
        this.sellerId = sellerId
        log("initialized for seller $sellerId in ${context.packageName}")
    }

    fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
    }

    fun setLoggingEnabled(enabled: Boolean) {
        logging = enabled
    }

    fun setTargetingParams(targetingParams: TargetingParams) {
        this.targetingParams = targetingParams
    }

    fun setSubjectToGDPR(subject: Boolean) {
        subjectToGdpr = subject
    }

    /**
     * The consent string is ignored here, while the real SDK keeps it with the flag.
     */
    fun setConsentConfig(hasConsent: Boolean, consentString: String?) {
        consentGiven = hasConsent
    }

    fun setUSPrivacyString(usPrivacy: String) {
        usPrivacyString = usPrivacy
    }

    fun setCoppa(coppa: Boolean) {
        coppaStatus = coppa
    }

    internal fun log(message: String) {
        if (logging) Log.d("BidMachine", message)
    }
}

class TargetingParams {
    var storeUrl: String? = null
        private set

    fun setStoreUrl(storeUrl: String) = apply { this.storeUrl = storeUrl }
}

enum class AdContentType { Static, Video, All }

/** An ad request: request() runs its auction, for a format and placement, once the SDK is initialized. */
abstract class AdRequest<Self : AdRequest<Self>>(
    private val format: String,
    private val placementId: String?,
    private val listener: AdRequestListener<Self>?
) {
    var auctionResult: AuctionResult? = null
        private set

    interface AdRequestListener<T> {
        fun onRequestSuccess(request: T, auctionResult: AuctionResult)
        fun onRequestFailed(request: T, error: BMError)
        fun onRequestExpired(request: T)
    }

    @Suppress("UNCHECKED_CAST")
    fun request(context: Context) {
        val self = this as Self
        val sellerId = BidMachine.sellerId
        if (sellerId == null) {
            listener?.onRequestFailed(self, BMError(BMError.NOT_INITIALIZED, "BidMachine is not initialized"))
            return
        }
        val seed = listOfNotNull(sellerId, context.packageName, BidMachine.targetingParams?.storeUrl, format, placementId)
        val hash = seed.joinToString("/").hashCode().toUInt()
        val creativeId = listOfNotNull("test".takeIf { BidMachine.testMode }, placementId ?: format, hash.toString(16))
        // The price is made up rather than bid: 0.5 plus the hash mod 1000 in hundredths, so a
        // hash ending in 237 gives 2.87.
        val result = AuctionResult(
            id = "$sellerId-${hash.toString(16)}",
            price = 0.5 + (hash % 1000u).toInt() / 100.0,
            creativeId = creativeId.joinToString("-"),
            creativeFormat = format
        )
        auctionResult = result
        BidMachine.log("auction $format won at ${result.price}")
        listener?.onRequestSuccess(self, result)
    }

    fun destroy() {
        auctionResult = null
    }

    /** Why an ad cannot load this request, or null when it can. */
    internal fun loadError(): BMError? = when {
        !BidMachine.isInitialized() -> BMError(BMError.NOT_INITIALIZED, "BidMachine is not initialized")
        auctionResult == null -> BMError(BMError.NO_AUCTION, "The request has no auction result")
        else -> null
    }

    abstract class Builder<B : Builder<B, R>, R : AdRequest<R>> {
        protected var listener: AdRequestListener<R>? = null

        @Suppress("UNCHECKED_CAST")
        fun setListener(listener: AdRequestListener<R>): B = apply { this.listener = listener } as B

        abstract fun build(): R
    }
}

interface AdListener<T> {
    fun onAdLoaded(ad: T)
    fun onAdLoadFailed(ad: T, error: BMError)
    fun onAdImpression(ad: T)
    fun onAdClicked(ad: T)
    fun onAdExpired(ad: T)
    fun onAdShowFailed(ad: T, error: BMError)
}

interface FullScreenAdListener<T> : AdListener<T> {
    fun onAdClosed(ad: T, finished: Boolean)
}

/** A full-screen ad: loads a request that won its auction and shows it once, impression to close. */
@Suppress("UNCHECKED_CAST")
abstract class FullScreenAd<Self : FullScreenAd<Self>>(context: Context) {
    protected abstract val listener: FullScreenAdListener<Self>?
    private var request: AdRequest<*>? = null
    var auctionResult: AuctionResult? = null
        private set

    fun load(request: AdRequest<*>) {
        val error = request.loadError()
        if (error != null) {
            listener?.onAdLoadFailed(this as Self, error)
            return
        }
        this.request = request
        auctionResult = request.auctionResult
        listener?.onAdLoaded(this as Self)
    }

    fun canShow(): Boolean = request?.auctionResult != null

    fun show() {
        if (!canShow()) {
            listener?.onAdShowFailed(this as Self, BMError(BMError.NOT_LOADED, "The ad is not loaded"))
            return
        }
        // Impression and a finished close follow at once with nothing shown, unlike the real SDK,
        // which shows the ad first.
        request = null
        listener?.onAdImpression(this as Self)
        onShown()
        listener?.onAdClosed(this as Self, true)
    }

    protected open fun onShown() {}

    fun destroy() {
        request = null
        auctionResult = null
    }
}
