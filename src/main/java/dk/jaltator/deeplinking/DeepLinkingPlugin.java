/*
 * Tracks a deep-link URL passed to the host activity under the intent extra "deep_link_url". The
 * URL is read on each resume and cleared on pause, and hasDeepLink and getDeepLinkUrl report
 * whatever is held between those two events.
 */
package dk.jaltator.deeplinking;

import android.util.Log;

import com.google.common.base.Strings;

import dk.jaltator.player.Plugin;

public class DeepLinkingPlugin extends Plugin {

    private static final String TAG = "dk.jaltator.deeplinking.DeepLinkingPlugin";

    private String deepLinkUrl = "";

    @Override
    public void onResume() {
        super.onResume();
        // getStringExtra returns null when the extra is absent, so the field can be null here.
        this.deepLinkUrl = getActivity().getIntent().getStringExtra("deep_link_url");
    }

    @Override
    public void onPause() {
        super.onPause();
        this.deepLinkUrl = "";
        // Writing the empty value back into the intent means the next onResume reads "" rather
        // than the same link again.
        getActivity().getIntent().putExtra("deep_link_url", this.deepLinkUrl);
    }

    public boolean hasDeepLink() {
        // Null and empty both count as no link.
        boolean hasDeepLink = !Strings.isNullOrEmpty(this.deepLinkUrl);
        Log.d(TAG, "hasDeepLink =" + hasDeepLink);
        return hasDeepLink;
    }

    public String getDeepLinkUrl() {
        Log.d(TAG, "getDeepLinkUrl");
        return this.deepLinkUrl;
    }
}
