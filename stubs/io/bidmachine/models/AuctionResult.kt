// Stand-in for the BidMachine ads SDK (not served here): the result of an auction.
package io.bidmachine.models

data class AuctionResult(val id: String, val price: Double, val creativeId: String, val creativeFormat: String)
