/*
 * Declares one no-argument method, a(), that produces an R.
 */
package e.j.a;

public interface a_2<R> {
	R a();
}
