/*
 * Declares an empty generic interface that d_2 implements.
 */
package e.j.b;

public interface b_2<R> {
}
