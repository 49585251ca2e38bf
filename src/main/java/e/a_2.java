/*
 * Holds an already known value for getValue and renders it with String.valueOf, so null prints as
 * "null".
 */
package e;

import java.io.Serializable;

public final class a_2<T> implements d_2<T>, Serializable {
    private final T k;

    public a_2(T value) {
        this.k = value;
    }

    @Override
    public T getValue() {
        return k;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
