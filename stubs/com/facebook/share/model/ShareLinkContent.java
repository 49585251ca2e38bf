// Stand-in for the Facebook SDK's share model. Written from this app's calls only; it does no network
// work.
package com.facebook.share.model;

import android.net.Uri;

/** Link to share, with a quote. */
public class ShareLinkContent {
    private final String quote;
    private final Uri contentUrl;

    ShareLinkContent(String quote, Uri contentUrl) {
        this.quote = quote;
        this.contentUrl = contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    /** Builder. */
    public static class b_2 {
        private String quote;
        private Uri contentUrl;

        /** Sets the quote. */
        public b_2 s(String quote) {
            this.quote = quote;
            return this;
        }

        /** Sets the content URL. */
        public b_2 h(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** Builds. */
        public ShareLinkContent r() {
            return new ShareLinkContent(quote, contentUrl);
        }
    }
}
