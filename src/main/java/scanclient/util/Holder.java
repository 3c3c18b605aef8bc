package scanclient.util;

/**
 * A changeable reference, for results set inside lambdas, callbacks or out-parameters.
 */
public class Holder<T> {

    public T value;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
