/*
 * Produces retry delays that grow geometrically from a base delay up to a cap, with random jitter
 * added afterwards. A Builder fixes the parameters, and the built generator's only changing state
 * is a try counter, which getNextDelay advances and restart resets. The first ignoreCount tries
 * are clamped to exponent zero, so they all get the base delay.
 */
package daltetec.util;

public class ExpBackoffGen {
    private long baseDelay;
    private long maxDelay;
    private float expBase;
    private long jitter;
    private int tryCounter;
    private int ignoreCount;

    public long getNextDelay() {

        return getNextDelay(true);
    }

    public int getTryCounter() {
        return tryCounter;
    }

    public float getExpBase() {
        return expBase;
    }

    public long getJitter() {
        return jitter;
    }

    public long getBaseDelay() {
        return baseDelay;
    }

    public long getMaxDelay() {
        return maxDelay;
    }

    public int getIgnoreCount() {
        return ignoreCount;
    }

    /**
     * Returns the number of tries counted before the reset.
     */
    public int restart() {
        int k = tryCounter;
        tryCounter = 0;
        return k;
    }

    /**
     * With commit false, the next delay is computed without advancing the counter. Example: base
     * 100, expBase 2, ignoreCount 1. Counter values 0 and 1 give exponent 0, so 100; counter 2
     * gives 200. Jitter is added to each.
     */
    public long getNextDelay(boolean commit) {
        long d = getDelay(Math.max(0, tryCounter - ignoreCount), baseDelay, maxDelay, expBase, jitter);
        if (commit)
            tryCounter += 1;
        return d;
    }

    /**
     * Counts jitter-free exponents from 1 upward until the delay reaches maxDelay - 1. Because i
     * is incremented after use, the result is one past the exponent that hit the cap, plus
     * ignoreCount. Example: base 100, max 1000, expBase 2 gives 200, 400, 800, then 1000 at i=4,
     * so it returns 5 + ignoreCount. The loop ends only if the delay can reach the cap, which
     * needs expBase > 1 or a base already near maxDelay.
     */
    public int getAvgMaxingTries() {
        int i = 1;
        while (true) {
            long avgDelay = getDelay(i++, baseDelay, maxDelay, expBase, 0);
            if (avgDelay >= maxDelay - 1)
                break;
        }
        return i + ignoreCount;
    }

    /**
     * Computes baseDelay * expBase^tries, caps it at maxDelay and truncates it to long, then adds
     * an offset in [-jitter, jitter]. Because the offset comes after the cap, the result can
     * exceed maxDelay by up to jitter. Example: base 100, tries 3, expBase 2, jitter 10 gives 800
     * plus an offset, so 790 to 810.
     */
    public static long getDelay(int tries, long baseDelay, long maxDelay, float expBase, long jitter) {
        double expBackoff = Math.pow(expBase, Math.max(0, tries));
        long r = (Math.round(Math.random() * jitter * 2) - jitter);
        return (long) Math.min(baseDelay * expBackoff, maxDelay) + r;
    }

    public static class Builder {

        private final long baseDelay;
        private float expBase = 2.0f;
        private long jitter;
        private final long maxDelay;
        private int ignoreCount = 0;

        /**
         * The default jitter is a tenth of baseDelay by integer division (250 gives 25), and the
         * default expBase is 2.
         */
        public Builder(long baseDelay, long maxDelay) {
            this.baseDelay = baseDelay;
            this.jitter = baseDelay / 10;
            this.maxDelay = maxDelay;
        }

        public Builder setJitter(long jitter) {
            this.jitter = jitter;
            return this;
        }

        public Builder setExpBase(float expBase) {
            this.expBase = expBase;
            return this;
        }

        public Builder setIgnoreCount(int ignoreCount) {
            this.ignoreCount = ignoreCount;
            return this;
        }

        /**
         * Picks expBase so that baseDelay * expBase^(steps - 1) equals maxDelay. Example: base
         * 100, max 1600, steps 5 gives 16^(1/4) = 2. A later setExpBase call overrides the result.
         */
        public Builder expBaseForSteps(int steps) {
            this.expBase = (float) Math.pow((float) maxDelay / baseDelay, 1f / (steps - 1));
            return this;
        }

        /**
         * The built generator starts with tryCounter 0.
         */
        public ExpBackoffGen build() {
            ExpBackoffGen ebg = new ExpBackoffGen();
            ebg.baseDelay = this.baseDelay;
            ebg.maxDelay = this.maxDelay;
            ebg.jitter = this.jitter;
            ebg.expBase = this.expBase;
            ebg.ignoreCount = this.ignoreCount;
            return ebg;
        }
    }
}
