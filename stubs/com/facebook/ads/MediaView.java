// Stand-in for the Facebook Audience Network SDK (an ad service). Written from this app's calls only;
// it does no network work.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Ad media/icon view (inflatable from a layout). */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
