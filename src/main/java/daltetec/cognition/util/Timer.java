/*
 * Measures named wall-clock spans in milliseconds. start records a start time with an end of 0 for
 * each name, and stop fills in the end time. toString prints end minus start, so a span that was
 * started but never stopped shows a large negative value.
 */
package daltetec.cognition.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scanclient.util.Pair;

public class Timer {

    Map<String, Pair<Long, Long>> timeSpans = new HashMap<>();

    /**
     * Restarting a name overwrites its earlier span.
     */
    public void start(String ...functionNames) {
        long start = new Date().getTime();
        for (String fn : functionNames) {
            timeSpans.put(fn, new Pair<>(start, 0l));
        }
    }

    /**
     * Names that were never started are skipped. The return value is the elapsed time of the last
     * known name in the arguments, or 0 if none are known.
     */
    public long stop(String ...functionNames) {
        long stop = new Date().getTime();
        long diff = 0;
        for (String fn : functionNames) {
            if (timeSpans.containsKey(fn)) {
                Pair<Long, Long> span = timeSpans.get(fn);
                timeSpans.put(fn, new Pair<>(span.getA(), stop));
                diff = stop - span.getA();
            }
        }
        return diff;
    }

    /**
     * Also stamps spans that were already stopped with the current time, which lengthens them.
     */
    public void stopAll() {
        Set<String> allKeys = timeSpans.keySet();
        this.stop(allKeys.toArray(new String[allKeys.size()]));
    }

    public void remove(String fn) {
        timeSpans.remove(fn);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Timer: ");
        for (Map.Entry<String, Pair<Long, Long>> span : timeSpans.entrySet()) {
            sb.append(String.format("%s: %d msec / ", span.getKey(), span.getValue().getB() - span.getValue().getA()));
        }
        return sb.toString();
    }
}
