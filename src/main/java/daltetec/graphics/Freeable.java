package daltetec.graphics;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

/**
 * A value together with the action that releases it.
 */
public class Freeable<T> implements IFreeable {

	public final T value;
	private IFreeable release;

	public Freeable(T value, IFreeable release) {
		this.value = value;
		this.release = release;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Returns a Freeable of the same value whose free() releases this one and then the given one.
	 */
	public Freeable<T> chain(IFreeable freeable) {
		final Freeable<T> self = this;
		return new Freeable<T>(value, () -> {
			try {
				self.free();
			} finally {
				if (freeable != null)
					freeable.free();
			}
		});
	}

	/**
	 * Releases once; later calls do nothing.
	 */
	@Override
	public synchronized void free() {
		IFreeable r = release;
		release = null;
		if (r != null)
			r.free();
	}

	/**
	 * Collects things to release together, in reverse order of adding.
	 */
	public static class Guard implements IFreeable {
		private final List<IFreeable> items = new ArrayList<>();

		public Guard() {
		}

		public static Guard get() {
			return new Guard();
		}

		/**
		 * Adds a Mat, an IFreeable (e.g. a Freeable) or a JNA Memory, and returns it.
		 */
		public <X> X add(X item) {
			if (item instanceof Mat) {
				final Mat m = (Mat) item;
				items.add(m::release);
			} else if (item instanceof IFreeable) {
				items.add((IFreeable) item);
			} else if (item instanceof com.sun.jna.Memory) {
				final com.sun.jna.Memory m = (com.sun.jna.Memory) item;
				items.add(m::close);
			} else if (item != null) {
				throw new IllegalArgumentException("Cannot guard " + item.getClass().getName());
			}
			return item;
		}

		@Override
		public void free() {
			for (int i = items.size() - 1; i >= 0; i--) {
				try {
					items.get(i).free();
				} catch (RuntimeException e) {
					// keep releasing the rest
				}
			}
			items.clear();
		}
	}
}
