// Stand-in for the Facebook Audience Network SDK (an ad service). Written from this app's calls only;
// it does no network work.
package com.facebook.ads;

/** An ad. */
public interface Ad {
    void destroy();
}
