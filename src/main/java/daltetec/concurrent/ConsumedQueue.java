package daltetec.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;

/**
 * <p>Class which will consume queue entries on separate threads using the provided consumer. The specified amount of threads will take
 * items from the queue to consume in parallel. Therefore, this shouldn't be used with any form of consumer which needs synchronous consumption
 * of requests as it will involve synchronization lock waits from multiple threads. Synchronization locks should also be used sparingly as 
 * all consumer threads are waiting for other threads to exit an overlapping critical section.</p>
 *
 * <p>In general, consideration should be taken when deciding on which consumer threads will actually
 * perform any work. Typically, consumers should add a function to another queue for the work to be
 * caught up and be executed synchronously inside a synchronization lock in that new queue on that 
 * consumer dedicated.</p>
 */
public class ConsumedQueue<T>
{
    private Logger loggerRef;

    /** How many threads should be consuming the queue. */
    private final int consumerCount;
    /** Consumer function */
    Consumer<T> consumer;
    /** Pool used for the consumer threads */
    private ScheduledExecutorService queueConsumer;
    /** Queue */
    private BlockingQueue<T> queue;

    /**
     * Each enqueue submits one run of this task and each run takes one item, so runs and items
     * stay one to one.
     */
    private final Runnable queueRunnable = () ->
                                           {
                                               // Skip work once the pool has been shut down
                                               if(queueConsumer.isShutdown())
                                                   return;

                                               try
                                               {
                                                   // Blocks until an item is available, which is
                                                   // normally at once because the item was added before
                                                   // this run was submitted.
                                                   T o = queue.take();

                                                   try
                                                   {
                                                       consumer.accept(o);
                                                   }
                                                   catch (Throwable e)
                                                   {
                                                       // Logged here because a task passed to submit has
                                                       // its exception held in a Future that nothing reads,
                                                       // so it would otherwise go unseen.
                                                       loggerRef.error("Unhandled error inside request queue consumer logic! " +
                                                                       "This error should probably be handled from the enqueued consumer!", e);
                                                   }
                                               }
                                               catch(InterruptedException e)
                                               {
                                                    loggerRef.debug("Interrupted");
                                                    // The interrupted run took no item, so a new run is
                                                    // submitted to keep one run per item.
                                                    queueConsumer.submit(this.queueRunnable);
                                               }
                                           };

    public ConsumedQueue(int consumerCountX, Consumer<T> consumerX, String threadNameFormat, Logger logrefX)
    {
        loggerRef = logrefX;

        consumer = consumerX;
        consumerCount = consumerCountX;
        queue = new LinkedBlockingQueue<>();
        // Daemon threads do not keep the JVM alive, and the name format is filled with a thread
        // number.
        queueConsumer = Executors.newScheduledThreadPool(consumerCount, new ThreadFactoryBuilder()
                                                                            .setDaemon(true)
                                                                            .setNameFormat(threadNameFormat)
                                                                            .setUncaughtExceptionHandler((thread, error) ->
                                                                                 {
                                                                                     // Reports throwables that escape a thread directly
                                                                                     // rather than through a submitted task.
                                                                                     logrefX.error("Uncaught exception on thread {}", thread.getName());
                                                                                     logrefX.error(error);
                                                                                 }).build());
    }

    // Construct the consumed queue on the given pool.
    // Uses a priority blocking queue, so enqueued items are taken in their natural order.
    public ConsumedQueue(ScheduledThreadPoolExecutor queueConsumerX, Consumer<T> consumerX, Logger logrefX)
    {
        loggerRef = logrefX;

        // The pool is owned by the caller, so shutdown and shutdownNow also stop it for everyone
        // else using it.
        consumerCount = queueConsumerX.getCorePoolSize();
        // Items must be Comparable, such as PriorityRunnable, or adding them throws
        // ClassCastException.
        queue = new PriorityBlockingQueue<>();
        queueConsumer = queueConsumerX;
        consumer = consumerX;
    }

    /** Enqueue an item to consume */
    public void enqueue(T o)
    {
        // The item goes in before its run is submitted, so that run never waits on an empty queue.
        queue.add(o);
        queueConsumer.submit(queueRunnable);
    }

    public int getConsumerCount()
    {
        return consumerCount;
    }

    /** Attempt to shutdown the queue consumer thread pool. */
    public void shutdown()
    {
        // Runs already in the pool still start but return at once, leaving their items unconsumed.
        queueConsumer.shutdown();
    }

    /**
     * Forcefully shutdown the queue consumer thread pool immediately.
     * It is not known which operations are being done by which thread and where they stand in their operation.
     */
    public void shutdownNow()
    {
        queueConsumer.shutdownNow();
    }

    /** Get the current list of items without removing them from queue. The next
     * element in the queue may be taken at any point. The next nTh element in the queue may change at any time. The list 
     * will represent a snapshot of the queue and iteration over the list will be safe. */
    public List<T> getItemsWithoutRemoving()
    {
        // With the priority queue the copy is not in priority order, because its iterator follows
        // no particular order.
        return new ArrayList<>(queue);
    }
}
