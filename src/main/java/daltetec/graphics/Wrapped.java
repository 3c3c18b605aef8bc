package daltetec.graphics;

/**
 * A converted value and whether it still refers to the source's memory.
 */
public class Wrapped<T> {
	public final T value;
	public final boolean sharesSource;

	private Wrapped(T value, boolean sharesSource) {
		this.value = value;
		this.sharesSource = sharesSource;
	}

	public static <T> Wrapped<T> from(T value, boolean sharesSource) {
		return new Wrapped<>(value, sharesSource);
	}

	public T get() {
		return value;
	}
}
