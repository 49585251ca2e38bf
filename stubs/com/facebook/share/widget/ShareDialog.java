// Stand-in for the Facebook SDK's share dialog. Written from this app's calls only; it does no network
// work and shows nothing: it records the content in lastShared so tests can read it.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

/** Share dialog. */
public class ShareDialog {
    /** The content most recently passed to show(). */
    public static volatile ShareLinkContent lastShared;

    public ShareDialog(Activity activity) {
    }

    /** Records the content instead of showing a dialog. */
    public void show(ShareLinkContent content) {
        lastShared = content;
    }
}
