// Stand-in for the Facebook SDK's share dialog. Written from this app's calls only; it does no network
// work and shows nothing: it records the content in lastShared so tests can read it.
package com.facebook.share.a;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

/** Share dialog. */
public class a_2 {
    /** The content most recently passed to g(). */
    public static volatile ShareLinkContent lastShared;

    public a_2(Activity activity) {
    }

    /** Shows the dialog: records the content. */
    public void g(ShareLinkContent content) {
        lastShared = content;
    }
}
