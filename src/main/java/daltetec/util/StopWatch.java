/*
 * Keeps named wall-clock timers in one map from each name to a pair holding its start and stop
 * times in milliseconds. start records the start time, stop records the stop time, and toString
 * reports each difference.
 */
package daltetec.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scanclient.util.Pair;

public class StopWatch {
    private Map<String, Pair<Long, Long>> map = new HashMap<>();

    public void start(String... names) {
        long start = (new Date()).getTime();

        for (String name : names) {
            this.map.put(name, new Pair<>(start, 0L));
        }

    }

    /**
     * Returns the elapsed time of the last listed name that exists, or 0 if none exist. For
     * example, start("a") at 1000 followed by stop("a","x") at 1500 returns 500.
     */
    public long stop(String... names) {
        long stop = (new Date()).getTime();
        long res = 0L;

        for (String name : names) {
            if (this.map.containsKey(name)) {
                Pair<Long, Long> p = this.map.get(name);
                this.map.put(name, new Pair<>(p.getA(), stop));
                res = stop - p.getA();
            }
        }

        return res;
    }

    public void stopAll() {
        Set<String> keys = this.map.keySet();
        // Stops every known timer and overwrites the stop time even of timers that were already
        // stopped.
        this.stop(keys.toArray(new String[keys.size()]));
    }

    public void remove(String name) {
        this.map.remove(name);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Timer: ");

        for (Map.Entry<String, Pair<Long, Long>> me : this.map.entrySet()) {
            // A timer that was started but never stopped still has 0 as its stop time, so its line
            // shows a negative value.
            sb.append(String.format("%s: %d msec\n", me.getKey(), me.getValue().getB() - me.getValue().getA()));
        }

        return sb.toString();
    }
}
