/*
 * Checks BetaPRNG by comparing the mean of 200000 draws with the distribution's mean for a skewed
 * and a large-shape case, and checks that EnvironmentUtils.setEnv adds one variable without
 * dropping the others.
 */
package daltetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PrngAndEnvironmentTest {

    @Test
    void betaDrawsCoverTheWholeRangeOfADecreasingDensity() {
        // Beta(1, 5) falls off from 0 towards 1, with mean 1/(1+5) ≈ 0.167.
        BetaPRNG prng = new BetaPRNG(1, 5, 42);
        double sum = 0;
        for (int i = 0; i < 200000; i++) {
            double x = prng.nextDouble();
            assertTrue(x >= 0 && x <= 1);
            sum += x;
        }
        assertEquals(prng.getMean(), sum / 200000, 0.005);
    }

    @Test
    void betaDrawsOfLargeShapesKeepTheirMean() {
        BetaPRNG prng = new BetaPRNG(150, 50, 42);
        double sum = 0;
        for (int i = 0; i < 200000; i++)
            sum += prng.nextDouble();
        // Mean is 150 / (150 + 50) = 0.75.
        assertEquals(0.75, sum / 200000, 0.005);
    }

    /**
     * Needs --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED.
     */
    @Test
    void setEnvKeepsTheOtherVariables() throws Exception {
        // Skipped unless java.util and java.lang are opened to the test's module, the access
        // setEnv needs.
        assumeTrue(Object.class.getModule().isOpen("java.util", PrngAndEnvironmentTest.class.getModule())
                && Object.class.getModule().isOpen("java.lang", PrngAndEnvironmentTest.class.getModule()));
        int before = System.getenv().size();
        EnvironmentUtils.setEnv(Map.of("ENVUTILS_TEST", "1"));
        assertEquals("1", System.getenv("ENVUTILS_TEST"));
        assertEquals(before + 1, System.getenv().size());
        // A child process must still start after the change.
        new ProcessBuilder("true").start().waitFor();
    }
}
