// Stand-in for the Facebook SDK's app events logger. Written from this app's calls only; it does no
// network work: events are kept in memory in EVENTS so tests can read what reached it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** App events logger. */
public class AppEventsLogger {
    /** Every event logged, in order (name, parameters). */
    public static final List<Pair<String, Bundle>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(Pair.create(eventName, parameters));
    }
}
