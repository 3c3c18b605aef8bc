package daltetec.util;

import java.util.Random;

/**
 * <br> Calculate random values on disribution of Beta Distribution.
 */
public class BetaPRNG {
    
	Random uniformPRNG;
	
    // Parameters of the distribution
    double alpha, beta;
    
    // Cumulative distributution function
    double[] cdfVals;
    
    /**
     * The table holds intervalCount + 1 points, from x = 0 to x = 1 in steps of 0.0001.
     */
    private static final int intervalCount = 10000;
    
    private static final double deltaX = 1./intervalCount;
    
    private static final double MACHINE_EPSILON = 1.E-08;
    
    
    
    /**
     * Returns the <i>natural logarithm of the Gamma function</i>
     */
    private static double logGamma (double x) {
    	// Series approximation of ln Γ(x); it requires x > 0.
    	double tmp = x + 4.5;
    	double ser = 1.0 + 76.18009173/(x+0.) - 86.50532033/(x+1.) + 24.01409822/(x+2.)
    			- 1.231739516/(x+3.) + 0.00120858003/(x+4.) - 5.36382e-06/(x+5.);
    	return (x-0.5)*Math.log(tmp) - tmp + Math.log(ser*Math.sqrt(2.0*Math.PI));
    }
    
    /**
     * Returns the <i>Gamma function</i> (interpolated function for <i>factorial</i>)
     */
    private static double gamma (double x) {
    	return Math.exp(logGamma(x));
    }
    
    /**
     * Returns a*ln(y), taken as 0 when a is 0 so that y = 0 gives 0 rather than NaN.
     */
    private static double scaledLog (double a, double y) {
    	return a == 0. ? 0. : a * Math.log(y);
    }
    
    /**
     * Returns the <i>mean</i> of the distribution
     * @return  Mean value
     */
    public double getMean () {
    	return alpha / (alpha + beta);
    }
    
    /**
     * Returns an approximate value of the <i>median</i> of the distribution.
     * @return  Median
     */
    public double getMedian () {
    	return (alpha - 1./3.) / (alpha + beta - 2./3.);
    }
    
    /**
     * Returns the <i>mode</i> of the distribution.
     * If alpha=1 AND beta=1, mode is undefine.
     * @return  Mode
     */
    public double getMode () {
    	return (alpha - 1.) / (alpha + beta - 2.);
    }
    
    /**
     * Returns a pseudo-random number between 0 and 1, that has the
     * cumulative distribution function given by the lookup table <code>cdfVals</code>
     * @return A pseudo-random number drawn from the distribution being modeled
     */
    public double nextDouble() {
    	final double x = uniformPRNG.nextDouble();
    	// Values within one step of 0 or 1 are clamped to the ends.
    	if (x <= deltaX) return 0;
    	if (x >= 1.-deltaX) return 1;
    	// Find an interval that contains the desired quantile
    	int left = 0;
    	int right = intervalCount;
    	// Binary search over cdfVals, which is non-decreasing by construction. Values within
    	// MACHINE_EPSILON count as a hit.
    	while (left <= right) {
    		int i = (left+right)/2;
    		if (x < cdfVals[i]-MACHINE_EPSILON) {
    			right = i - 1;
    		}
    		else if (x>cdfVals[i]+MACHINE_EPSILON) {
    			left = i + 1;
    		}
    		else {
    			// The desired quantile coincides with a certain discrete value
    			return i*deltaX;
    		}
    	}
    	// After a miss, left == right + 1 and cdfVals[right] < x < cdfVals[left].
    	if (left != right + 1) {
    		throw new RuntimeException(String.format("BetaPRNG.nextDouble: bad left (%d) / right (%d)", left, right));
    	}
    	if (left < 0 || left > intervalCount) {
    		throw new RuntimeException(String.format("BetaPRNG.nextDouble: bad left (%d)", left));
    	}
    	if (right < 0 || right > intervalCount) {
    		throw new RuntimeException(String.format("BetaPRNG.nextDouble: bad right (%d)", right));
    	}
    	if (cdfVals[right]>=x || cdfVals[left]<=x) {
    		throw new RuntimeException(String.format("BetaPRNG.nextDouble: bad interval: x = %f   cdp[%d] = %f   cdp[%d] = %f\n",
    				x, 
    				right, cdfVals[right], 
    				left, cdfVals[left]));
    	}
    	// Interpolate to find a discrete value whose cdf is approximately
    	// equal to the desired quantile
    	final double r = cdfVals[right];
    	final double l = cdfVals[left];
    	// Linear interpolation between the two grid points. For right = 5000 and left = 5001, with
    	// x halfway between their cdf values, the result is 0.50005.
    	return (deltaX*left*(x-r) + deltaX*right*(l-x)) / (l-r);
    }
    
    private void setup(final double alpha, final double beta) {
    	// Requiring alpha, beta >= 1 keeps the density finite at x = 0 and x = 1, where pow would
    	// otherwise return infinity.
    	if (alpha<1. || beta<1.) {
    		throw new RuntimeException("BetaDistribution: neither alpha, nor beta can be less than one.");
    	}
    	// The tolerance rejects alpha = beta = 1 despite rounding.
    	if (alpha+beta < 2.00001) {
    		throw new RuntimeException("BetaDistribution: alpha and beta cannot be both equal to one.");
    	}
    	this.alpha = alpha;
    	this.beta = beta;
		cdfVals = new double[intervalCount+1];
		// The Beta function normalizes the density so that the table approaches 1 at x = 1.
		// It is kept as a logarithm so that large shape parameters do not overflow.
		final double logBetaFunction = logGamma(alpha) + logGamma(beta) - logGamma(alpha+beta);
		double x;
		for (int i = 0; i <= intervalCount; i++) {
			x = deltaX * i;
			double precdf = Math.exp(scaledLog(alpha-1., x) + scaledLog(beta-1., 1.-x) - logBetaFunction);
			// Rectangle rule: each entry adds density(x_i) * deltaX to the previous one, and
			// cdfVals[0] is 0.
			cdfVals[i] = i==0 ? 0. : cdfVals[i-1] + deltaX * precdf;
		}	
		// The rectangle sum misses 1 by the rule's error, so the table is scaled to end at 1;
		// otherwise a uniform draw above the last entry has no interval.
		final double total = cdfVals[intervalCount];
		for (int i = 1; i <= intervalCount; i++) {
			cdfVals[i] /= total;
		}
    }
    
    public void setSeed(final long seed) {
    	uniformPRNG.setSeed(seed);
    }
    
	public BetaPRNG(final double alpha, final double beta) {
		// Construct the lookup table
		uniformPRNG = new Random();
		setup(alpha, beta);
	}
	
	/**
	 * The same seed and parameters reproduce the same sequence.
	 */
	public BetaPRNG(final double alpha, final double beta, final long seed) {
		// Construct the lookup table
		uniformPRNG = new Random(seed);
		setup(alpha, beta);
	}
    	  
}
