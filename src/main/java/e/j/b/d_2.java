/*
 * Stores an arity and renders itself through e_2.a. It throws NullPointerException when that
 * rendering is null.
 */
package e.j.b;

import java.io.Serializable;

public abstract class d_2<R> implements b_2<R>, Serializable {
    
    private final int k;
    
    public d_2(int arity) {
        this.k = arity;
    }
    
    @Override
    public String toString() {
        String rendered = e_2.a(this);
        c_2.b(rendered, "Reflection.renderLambdaToString(this)");
        return rendered;
    }
}
