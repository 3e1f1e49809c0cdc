// Stand-in for the Google Mobile Ads SDK (Google Ad Manager; not served here): the class under which a
// request carries the SDK's own network extras, such as "rdp" (restricted data processing).
package com.google.ads.mediation.admob

/**
 * Empty here, unlike the real adapter; only its class object serves, as an extras key.
 */
class AdMobAdapter
