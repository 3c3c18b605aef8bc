/*
 * Keeps named lap timers that count how many laps have run and add up their total time, so an
 * average lap length can be read later. Each name maps to a TimerRecord created on its first
 * start. Calling start on a running timer closes the current lap and opens the next one; stop
 * closes the lap and leaves the timer idle. stop and the read methods throw a RuntimeException for
 * a name that was never started.
 */
package daltetec.util;

import java.util.HashMap;

public class StopwatchEx {
    private final HashMap<String, StopwatchEx.TimerRecord> watches = new HashMap<>();

    public long start(String name) {
        StopwatchEx.TimerRecord sw = this.watches.get(name);
        if (sw == null) {
            sw = new StopwatchEx.TimerRecord();
            this.watches.put(name, sw);
        }

        return sw.start();
    }

    public long stop(String name) {
        StopwatchEx.TimerRecord sw = this.watches.get(name);

        try {
            if (sw == null) {
                throw new RuntimeException(String.format("Timer %s not found", name));
            }
        } catch (RuntimeException e) {
            throw passThrough(e);
        }

        return sw.stop();
    }

    public double getAverage(String name) {
        StopwatchEx.TimerRecord sw = this.watches.get(name);

        try {
            if (sw == null) {
                throw new RuntimeException(String.format("Timer %s not found", name));
            }
        } catch (RuntimeException e) {
            throw passThrough(e);
        }

        // Example: laps of 100 and 300 ms give elapsed 400 and total 2, so the average is 200.0.
        // With no completed laps this is 0.0 / 0, which yields NaN.
        return (double)sw.elapsed / sw.total;
    }

    public long getElapsed(String name) {
        StopwatchEx.TimerRecord sw = this.watches.get(name);

        try {
            if (sw == null) {
                throw new RuntimeException(String.format("Timer %s not found", name));
            }
        } catch (RuntimeException e) {
            throw passThrough(e);
        }

        return sw.elapsed;
    }

    private static RuntimeException passThrough(RuntimeException t) {
        return t;
    }

    private static class TimerRecord {
        /**
         * Null while the timer is idle; otherwise the time in milliseconds at which the current
         * lap began.
         */
        public Long start;
        /**
         * Number of completed laps.
         */
        private long total = 0L;
        private long elapsed = 0L;

        public boolean isStarted() {
            boolean started;
            try {
                started = this.start != null;
            } catch (RuntimeException e) {
                throw passThrough(e);
            }

            return started;
        }

        /**
         * Returns the length of the lap just closed, or -1 when the timer was idle.
         */
        public long start() {
            long now = System.currentTimeMillis();
            long res = -1L;
            if (this.start != null) {
                this.total += 1L;
                res = now - this.start;
                this.elapsed += res;
            }

            this.start = System.currentTimeMillis();
            return res;
        }

        public long stop() {
            long now = System.currentTimeMillis();

            try {
                if (this.start == null) {
                    // Stopping an idle timer counts no lap and returns -1.
                    return -1L;
                }
            } catch (RuntimeException e) {
                throw passThrough(e);
            }

            long res = now - this.start;
            ++this.total;
            this.elapsed += res;
            this.start = null;
            return res;
        }

        private static RuntimeException passThrough(RuntimeException t) {
            return t;
        }
    }
}
