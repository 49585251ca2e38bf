/*
 * Computes a value from its initializer on the first getValue call and caches it. Later calls read
 * the volatile field without locking. The initializer reference is dropped once the value is
 * stored.
 */
package e;

import java.io.Serializable;

final class h<T> implements d_2<T>, Serializable {
    private e.j.a.a_2<? extends T> k;
    private volatile Object l;
    private final Object m;
    
    public h(e.j.a.a_2<? extends T> initializer, Object lock) {
        e.j.b.c_2.c(initializer, "initializer");
        this.k = initializer;
        this.l = i.a;
        // When no lock is given, the instance itself is the monitor.
        this.m = lock == null ? this : lock;
    }
    
    // Bit 2 of the mask means the lock was left out.
    public h(e.j.a.a_2 initializer, Object lock, int mask, e.j.b.a_2 marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }
    
    // Serialized form holds the computed value.
    private final Object writeReplace() {
        return new a_2<>(getValue());
    }
    
    public boolean a() {
        return this.l != i.a;
    }
    
    @Override
    public T getValue() {
        Object current = this.l;
        i uninitialized = i.a;
        if (current != uninitialized) {
            return (T) current;
        }
        Object result;
        // The field is read again under the lock, so only one thread runs the initializer. A
        // thread that lost the race returns the stored result.
        synchronized (m) {
            result = this.l;
            if (result == uninitialized) {
                e.j.a.a_2<? extends T> initializer = this.k;
                e.j.b.c_2.a(initializer);
                result = initializer.a();
                this.l = result;
                // Clearing the initializer lets it be collected after its single use.
                this.k = null;
            }
        }
        return (T) result;
    }
    
    @Override
    public String toString() {
        return a() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
