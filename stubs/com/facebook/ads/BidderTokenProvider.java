// Stand-in for the Facebook Audience Network SDK (not served here): the bidder token, made from the app's package
// name and the placement ids of the init; null before init. In Java, as the SDK's own: its token may be null.
package com.facebook.ads;

import android.content.Context;
import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        List<String> placementIds = AudienceNetworkAds.INSTANCE.getPlacementIds();
        if (placementIds == null) return null;
        // Real tokens are opaque; this one only encodes the package name and placement ids.
        String token = context.getPackageName() + ":" + String.join(",", placementIds);
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
