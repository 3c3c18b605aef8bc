package daltetec.licensing;

/**
 * A simple semaphore that just keeps track of the number of acquired resources.
 */
public class SimpleResourceSemaphore extends ResourceSemaphore {

    private final int max;
    private int acquired = 0;

    /**
     * Constructs a semaphore with the given maximum number of permits
     *
     * @param maxPermits the maximum number of permits
     */
    public SimpleResourceSemaphore(int maxPermits) {
        this.max = maxPermits;
    }

    @Override
    public boolean tryAcquire(String resource, String who, int number) {
        // Takes one permit per call; resource, who and number are not consulted.
        synchronized (this) {
            if (acquired < max) {
                acquired++;
                return true;
            }
        }
        return false;
    }

    @Override
    public void acquire(String resource, String who, int number) {
        synchronized (this) {
            // Loops rather than checking once, so a spurious wakeup re-tests the count before
            // taking a permit.
            while (acquired >= max) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // An interrupt while waiting ends the call unchecked, without taking a permit.
                    throw new RuntimeException(ex);
                }
            }
            acquired++;
        }
    }

    @Override
    public void cancelAcquire(String resource, String who) {
        throw new UnsupportedOperationException("cancelAcquire not supported");
    }

    @Override
    public void renew(String resource, String who, int number) {

    }

    @Override
    public void release(String resource, String who) {
        synchronized (this) {
            // Waiters block only while the count is at max, so only a release from max needs to
            // wake one.
            if (acquired == max) {
                notify(); // waking up only one because we only release one
            }
            acquired--;
        }
    }

    @Override
    public int availablePermits(String resource) throws UnsupportedOperationException {
        return max - acquired;
    }
}
