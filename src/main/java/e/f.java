/*
 * Rejects a null initializer, then wraps it in an h that locks on itself.
 */
package e;

class f {

    public static <T> d_2<T> a(e.j.a.a_2<? extends T> initializer) {
        e.j.b.c_2.c(initializer, "initializer");
        return new h<>(initializer, null, 2, null);
    }
}
