// Stand-in for the Facebook Audience Network SDK (an ad service). Written from this app's calls only;
// it does no network work.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Ad choices view (empty). */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    public void setIconColor(int color) {
    }

    public void setSingleIcon(boolean single) {
    }

    public void setIconSizeDp(int sizeDp) {
    }
}
