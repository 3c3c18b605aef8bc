/*
 * Wraps a Runnable, Supplier, Consumer or Function together with a String priority, so the wrapper
 * can be sorted or placed in a priority queue such as the PriorityBlockingQueue that
 * ConsumedQueue's pool-based constructor uses. Each wrapper passes its single call straight to the
 * wrapped object, and its compareTo compares only the priority strings, so the wrapped behaviour
 * plays no part in ordering.
 */
package daltetec.concurrent;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class PriorityFunctions
{
    /**
     * Runnable wrapped with a string priority, ordered by the natural order of the priority strings.
     */
    public static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable>
    {
        final Runnable runnable;
        final String priority;

        public PriorityRunnable(Runnable r, String priority)
        {
            this.runnable = r;
            this.priority = priority;
        }

        @Override
        public int compareTo(PriorityRunnable o)
        {
            // String.compareTo is lexicographic by character, so "10" sorts before "9" and "B"
            // before "a"; numeric priorities only sort numerically when padded to one width, e.g.
            // "09" before "10". A null priority on either side throws NullPointerException, and
            // equal priorities compare as 0, leaving their relative order to the queue.
            return priority.compareTo(o.priority);
        }

        @Override
        public void run()
        {
            runnable.run();
        }
    }

    /**
     * Supplier wrapped with a string priority, ordered like PriorityRunnable.
     */
    public static class PrioritySupplier<T> implements Supplier<T>, Comparable<PrioritySupplier<T>>
    {
        final Supplier<T> supp;
        final String priority;

        public PrioritySupplier(Supplier<T> s, String priority)
        {
            this.supp = s;
            this.priority = priority;
        }

        @Override
        public int compareTo(PrioritySupplier<T> o)
        {
            // Same lexicographic rule as PriorityRunnable; the type T plays no part in the
            // ordering.
            return priority.compareTo(o.priority);
        }

        @Override
        public T get()
        {
            return supp.get();
        }
    }

    /**
     * Consumer wrapped with a string priority, ordered like PriorityRunnable.
     */
    public static class PriorityConsumer<T> implements Consumer<T>, Comparable<PriorityConsumer<T>>
    {
        final Consumer<T> consumer;
        final String priority;

        public PriorityConsumer(Consumer<T> s, String priority)
        {
            this.consumer = s;
            this.priority = priority;
        }

        @Override
        public int compareTo(PriorityConsumer<T> o)
        {
            return priority.compareTo(o.priority);
        }

        @Override
        public void accept(T t)
        {
            consumer.accept(t);
        }
    }

    /**
     * Function wrapped with a string priority, ordered like PriorityRunnable.
     */
    public static class PriorityFunction<T, R> implements Function<T, R>, Comparable<PriorityFunction<T, R>>
    {
        final Function<T, R> fn;
        final String priority;

        public PriorityFunction(Function<T, R> s, String priority)
        {
            this.fn = s;
            this.priority = priority;
        }

        @Override
        public int compareTo(PriorityFunction<T, R> o)
        {
            return priority.compareTo(o.priority);
        }

        @Override
        public R apply(T t)
        {
            return fn.apply(t);
        }
    }
}
