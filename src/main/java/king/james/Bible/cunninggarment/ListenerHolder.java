/*
 * Holds a listener through a weak reference, so storing it does not keep the listener alive. Each
 * setListener call replaces the previous reference.
 */
package king.james.Bible.cunninggarment;

import java.lang.ref.WeakReference;

public enum ListenerHolder {
    INSTANCE;

    private static WeakReference<b.c.b.f> listenerRef;

    public void setListener(b.c.b.f listener) {
        listenerRef = new WeakReference<>(listener);
    }


}
