// Stand-in for the BidMachine ads SDK (not served here): its errors.
package io.bidmachine.utils

data class BMError(val code: Int, val message: String) {
    companion object {
        const val NOT_INITIALIZED = 1
        const val NO_AUCTION = 2
        const val NOT_LOADED = 3
    }
}
