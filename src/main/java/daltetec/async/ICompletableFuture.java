/*
 * Combines Future and CompletionStage in one type and supplies static helpers that strip wrapper
 * exceptions from a failure. Each helper follows getCause while the current throwable is a wrapper
 * of the handled kind and returns the first throwable that is not, so
 * unwrapFutureRelatedExceptions can peel chains that mix both kinds.
 */
package daltetec.async;

import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A Future that is also a CompletionStage, with utility methods for unwrapping
 * CompletionException and ExecutionException wrappers.
 */
public interface ICompletableFuture<T> extends Future<T>, CompletionStage<T> {

	/**
	 * Throwable is an instanceof CompletionException, and it needs to be unwrapped
	 * for consumers. 
	 * 
	 * @param th - A CompletionException
	 * @return The unwrapped exception, or the original exception if it is not a CompletionException
	 */
	public static Throwable unwrapCompletionException(Throwable th) {

		Throwable t = th;
		if (t instanceof CompletionException) {
			// The recursion peels every layer: a CompletionException wrapping another
			// CompletionException that wraps an IOException yields the IOException.
			t = unwrapCompletionException(t.getCause());
		}
		return t;
	}
	
	/**
	 * Throwable is an instanceof ExecutionException, and it needs to be unwrapped
	 * for consumers. 
	 * 
	 * @param th - An ExecutionException
	 * @return The unwrapped exception, or the original exception if it is not an ExecutionException
	 */
	public static Throwable unwrapExecutionException(Throwable th) {

		Throwable t = th;
		if (t instanceof ExecutionException) {
			t = unwrapExecutionException(t.getCause());
		}
		return t;
	}
	
	/**
	 * Unwraps nested CompletionExceptions and ExecutionExceptions until the
	 * raw exception is reached.
	 * 
	 * @return The first non-ExecutionException, non-CompletionException
	 */
	public static Throwable unwrapFutureRelatedExceptions(Throwable th) {		
		Throwable t = th;
		try {
			// Both wrapper types are checked at each level, so an ExecutionException inside a
			// CompletionException inside an ExecutionException all unwrap to the innermost
			// non-wrapper cause.
			if ((t instanceof CompletionException) || (t instanceof ExecutionException)) {
				t = unwrapFutureRelatedExceptions(t.getCause());
			}
			
			return t;
		} catch(CompletionException ce) {
			throw ce;
		}
	}
		
}
