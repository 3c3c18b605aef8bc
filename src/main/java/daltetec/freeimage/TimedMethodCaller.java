package daltetec.freeimage;

import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to implement a method to self adapt between two alternative methods
 * by their measured values.
 * <p>
 */
public class TimedMethodCaller  {

    static Logger logger = LogManager.getLogger(TimedMethodCaller.class);




    /**
     * Each method keeps its last timesCnt returned values, and the method with the better average
     * is the one called.
     */
    int timesCnt = 5;
    float[][] bytesPerSec;
    int timesIdx = 0;
    int timesMethod = 0;

    void reset() {
        bytesPerSec = new float[2][timesCnt];
        for (int i = 0; i < timesCnt; i++) {
            // Unmeasured slots hold Float.MAX_VALUE, or -Float.MAX_VALUE without preferLarger. Summing
            // five of them overflows to infinity, so the untried method wins the first comparison and gets measured.
            bytesPerSec[0][i] = preferLarger ? Float.MAX_VALUE : -Float.MAX_VALUE;
            bytesPerSec[1][i] = preferLarger ? Float.MAX_VALUE : -Float.MAX_VALUE;
        }
        timesMethod = 0;
        callsIdx = 0;
        timesIdx = 0;
    }

    /**
     * number of calls after which the measurements and the selected method are
     * reset, so that changed conditions are taken into account. values of 0 or
     * less disable the reset.
     */
    int resetCnt = 100;
    int callsIdx = 0;

    /**
     * variable to always prefer bigger value.
     */
    boolean preferLarger = true;
    private final String descr;
    private final String name0;
    private final String name1;

    /**
     * timesCnt must be positive because it is used as a modulus and a divisor.
     */
    TimedMethodCaller(int timesCnt, int resetCnt, boolean preferLarger, String descr, String name0, String name1) {
        this.timesCnt = timesCnt;
        this.resetCnt = resetCnt;
        this.preferLarger = preferLarger;
        this.descr = descr;
        this.name0 = name0;
        this.name1 = name1;
        reset();
    }

    public void callEither(Supplier<Float> supplier1, Supplier<Float> supplier2) {
        float floatVal = ((timesMethod == 0) ? supplier1 : supplier2).get();
        bytesPerSec[timesMethod][timesIdx++ % timesCnt] = floatVal;
        // Averages are compared after timesCnt+1 calls. With 5, the calls write slots 0 to 4 and
        // then slot 0 again.
        if (timesIdx > timesCnt) {
            timesIdx = 0;
            float avg0 = 0f;
            float avg1 = 0f;
            for (int i = 0; i < timesCnt; i++) {
                avg0 += bytesPerSec[0][i];
                avg1 += bytesPerSec[1][i];
            }
            avg0 /= timesCnt;
            avg1 /= timesCnt;
            // Equal averages select method 1.
            int selMeth = this.preferLarger ? (avg0 > avg1 ? 0 : 1) : (avg0 < avg1 ? 0 : 1);
            if (timesMethod != selMeth) {
                logger.info(String.format("Switching \"%s\" from \"%s/%.2f\" to \"%s/%.2f\"", descr, timesMethod==0?name0:name1, timesMethod==0?avg0:avg1, timesMethod==0?name1:name0, timesMethod==0?avg1:avg0 ));
                timesMethod = selMeth;
            }

        }
        // With resetCnt 100, the reset happens on the 102nd call.
        if (resetCnt > 0 && callsIdx++ > resetCnt) {
            reset();
        }
    }


 }
