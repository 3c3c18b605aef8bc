/*
 * Holds two values that never change after construction, compares them by value, and so can serve
 * as a map key. Serialization works only when both parts are serializable.
 */
package scanclient.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values kept together. Equal when both parts are equal.
 */
public class Pair<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A a;
    private final B b;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // instanceof ignores type arguments, so pairs with different declared types but equal
        // parts are equal.
        if (!(o instanceof Pair))
            return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(a, other.a) && Objects.equals(b, other.b);
    }

    @Override
    public int hashCode() {
        // Nulls are allowed, and equal pairs give equal hashes.
        return Objects.hash(a, b);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
