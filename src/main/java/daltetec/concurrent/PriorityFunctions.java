package daltetec.concurrent;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Wrappers that carry a string priority next to a function.
 */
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

        /**
         * Priorities sort as strings, so "10" comes before "9", and a null priority throws
         * NullPointerException.
         */
        @Override
        public int compareTo(PriorityRunnable o)
        {
            return priority.compareTo(o.priority);
        }

        @Override
        public void run()
        {
            runnable.run();
        }
    }

    /**
     * Compares with a bare priority string rather than with another wrapper, so these wrappers
     * cannot order one another in a priority queue.
     */
    public static class PrioritySupplier<T> implements Supplier<T>, Comparable<String>
    {
        final Supplier<T> supp;
        final String priority;

        public PrioritySupplier(Supplier<T> s, String priority)
        {
            this.supp = s;
            this.priority = priority;
        }

        @Override
        public int compareTo(String o)
        {
            return priority.compareTo(o);
        }

        @Override
        public T get()
        {
            return supp.get();
        }
    }

    /**
     * Like PrioritySupplier, it is compared with a priority string, not with another
     * PriorityConsumer.
     */
    public static class PriorityConsumer<T> implements Consumer<T>, Comparable<String>
    {
        final Consumer<T> consumer;
        final String priority;

        public PriorityConsumer(Consumer<T> s, String priority)
        {
            this.consumer = s;
            this.priority = priority;
        }

        @Override
        public int compareTo(String o)
        {
            return priority.compareTo(o);
        }

        @Override
        public void accept(T t)
        {
            consumer.accept(t);
        }
    }

    /**
     * Like PrioritySupplier, it is compared with a priority string, not with another
     * PriorityFunction.
     */
    public static class PriorityFunction<T, R> implements Function<T, R>, Comparable<String>
    {
        final Function<T, R> fn;
        final String priority;

        public PriorityFunction(Function<T, R> s, String priority)
        {
            this.fn = s;
            this.priority = priority;
        }

        @Override
        public int compareTo(String o)
        {
            return priority.compareTo(o);
        }

        @Override
        public R apply(T t)
        {
            return fn.apply(t);
        }
    }
}
