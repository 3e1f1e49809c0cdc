// Stand-in for the Ogury SDK (not served here): the error its callbacks report.
package com.ogury.core

class OguryError(val errorCode: Int, message: String) : Exception(message) {
    companion object {
        const val INVALID_ASSET_KEY = 1
        const val SDK_NOT_STARTED = 2
        const val AD_NOT_LOADED = 3
    }
}
