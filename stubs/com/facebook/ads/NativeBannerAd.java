// Stand-in for the Facebook Audience Network SDK (an ad service). Written from this app's calls only;
// it does no network work.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Native banner ad. */
public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
    }
}
