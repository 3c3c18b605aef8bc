package daltetec.abbyy;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

/**
 * Helpers that run a {@link Callable} asynchronously through {@link CompletableFuture#supplyAsync} and
 * complete a given {@link CompletableFuture} with its result.
 */
final class CompletableFutureUtils {

    /**
     * Returns a new CompletableFuture that is asynchronously completed
     * by a task running in the {@link java.util.concurrent.ForkJoinPool#commonPool()} after
     * it runs the given action.
     *
     * @param callable the action to run before completing the
     *                 returned CompletableFuture
     * @return the new CompletableFuture
     */
    public static <U> CompletableFuture<U> callAsync(Callable<? extends U> callable) {
        // A null callable passes null to supplyAsync, which throws NullPointerException. Checked
        // exceptions are wrapped in CompletionException, while Errors and runtime exceptions are
        // rethrown unchanged.
        return CompletableFuture.supplyAsync(callable == null ? null : () -> {
            try {
                return callable.call();
            } catch (Error | RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new CompletionException(t);
            }
        });
    }

    /**
     * Runs the given action in the {@link java.util.concurrent.ForkJoinPool#commonPool()}, using the
     * given {@code CompletableFuture} as the result of the asynchronous
     * computation.
     *
     * @param result   the result object to complete in the Future
     * @param callable the action to run before completing the
     *                 returned CompletableFuture
     * @return {@code result}
     */
    public static <T> CompletableFuture<T> completeAsync(CompletableFuture<T> result, Callable<? extends T> callable) {
        // result must be non-null. It is the future returned to the caller.
        if (result == null) {
            throw new NullPointerException();
        }
        // If result is already done when the task starts, the callable is skipped. The null
        // returned then cannot overwrite result, since completing a done future has no effect.
        final CompletableFuture<T> delegate = callAsync(callable == null ? null : () -> {
            if (result.isDone()) {
                return null;
            } else {
                return callable.call();
            }
        });
        if (delegate == null) {
            return null;
        }
        // Completing or cancelling result first also completes delegate. This does not interrupt a
        // callable that is already running.
        result.whenComplete((v, t) -> {
            if (t == null) {
                delegate.complete(v);
            } else {
                delegate.completeExceptionally(t);
            }
        });
        // The callable's value or exception is copied back into result. Whichever side finishes
        // first decides the outcome.
        delegate.whenComplete((v, t) -> {
            if (t == null) {
                result.complete(v);
            } else {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    /**
     * Returns a new CompletableFuture that is asynchronously completed
     * by a task running in the given executor after it runs the given
     * action.
     *
     * @param callable the action to run before completing the
     *                 returned CompletableFuture
     * @param executor the executor to use for asynchronous execution
     * @return the new CompletableFuture
     */
    public static <U> CompletableFuture<U> callAsync(Callable<? extends U> callable,
                                                     Executor executor) {
        // Same as the common-pool version, but runs on the given executor.
        return CompletableFuture.supplyAsync(callable == null ? null : () -> {
            try {
                return callable.call();
            } catch (Error | RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new CompletionException(t);
            }
        }, executor);
    }

    /**
     * Runs the given action using the given Executor, using the given
     * {@code CompletableFuture} as the result of the asynchronous
     * computation.
     *
     * @param result   the result object to complete in the Future
     * @param callable the action to run before completing the
     *                 returned CompletableFuture
     * @param executor the executor to use for asynchronous execution
     * @return {@code result}
     */
    public static <T> CompletableFuture<T> completeAsync(CompletableFuture<T> result, Callable<? extends T> callable,
                                                         Executor executor) {
        if (result == null) {
            throw new NullPointerException();
        }
        // Same skip-if-done rule as the common-pool version, run on the given executor.
        final CompletableFuture<T> delegate = callAsync(callable == null ? null : () -> {
            if (result.isDone()) {
                return null;
            } else {
                return callable.call();
            }
        }, executor);
        if (delegate == null) {
            return null;
        }
        // The two-way link works as in the common-pool version: the first completion wins.
        result.whenComplete((v, t) -> {
            if (t == null) {
                delegate.complete(v);
            } else {
                delegate.completeExceptionally(t);
            }
        });
        delegate.whenComplete((v, t) -> {
            if (t == null) {
                result.complete(v);
            } else {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    /**
     * Private constructor of {@link CompletableFutureUtils} class to prevent it from being instantiated.
     *
     * @throws AssertionError when called.
     */
    private CompletableFutureUtils() {
        // Throwing here also stops instantiation through reflection.
        throw new AssertionError(CompletableFutureUtils.class.getSimpleName() + " cannot be instantiated");
    }

}
