/*
 * Supplies the fixed version 1.4.32 through a(), as a new instance on each call.
 */
package e;

final class c_2 {
    public static final c_2 a = new c_2();

    private c_2() {
    }

    public static final b_2 a() {
        return new b_2(1, 4, 32);
    }
}
