// Stand-in for the ad SDK's list of token keys (the SDK is not served): the names of the global
// data entries that go into a token, "md" being the metadata.
package com.ironsource.environment.token

object TokenKeys {
    fun getKeys(): Array<String> = arrayOf("applicationKey", "userId", "sessionId", "md")
}
