package daltetec.util;

import java.util.Random;

/**
 * Pseudorandom number generator for normal distribution.
 * 
 * <p>Generates a sequence of random, normally distributed double-precision
 *    floating-point numbers.  The range of numbers is infinite with the mode at mu.
 */
public class NormalPRNG {

	Random PRNG;
	double mu, sigma;
	
	public double getMean(){
		return mu;
	}
	
	public double getMedian(){
		return mu;
	}
	
	public double getMode(){
		return mu;
	}
	
	public double nextDouble(){
		// Scales a standard normal draw: with mu 10, sigma 2 and a draw of 1.5 this returns 13.
		return mu + sigma*PRNG.nextGaussian();
	}
	
	private void setup(double mu, double sigma){
		// A sigma of zero is accepted, and then every draw equals mu.
		if(sigma <0){
			throw new RuntimeException("NormalPRNG: stdev cannot be negative.");
		}
		this.mu=mu;
		this.sigma=sigma;
	}
	
	/**
	 * Reinitialize random number generator with a new 48-bit seed.
	 * 
	 * @param seed 48-bit seed
	 */
	public void setSeed(long seed) {
		PRNG.setSeed(seed);
	}

	/**
	 * Initialize random number generator with seed specified per system time.
	 * 
	 */
	public NormalPRNG(double mu, double sigma) {
		PRNG=new Random();
		setup(mu, sigma);
	}
	
	
	/**
	 * Initialize random number generator with seed specified per parameter.
	 * 
	 * @param seed 48-bit seed
	 */
	public NormalPRNG(double mu, double sigma, long seed) {
		// Two instances built with the same seed, mu and sigma yield the same sequence.
		PRNG=new Random(seed);
		setup(mu, sigma);
	}
}
