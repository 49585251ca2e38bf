/*
 * Exposes f.a publicly, which turns an initializer into a lazily computed value.
 */
package e;

public final class e_2 extends g {

    public static <T> d_2<T> a(e.j.a.a_2<? extends T> initializer) {
        return f.a(initializer);
    }
}
