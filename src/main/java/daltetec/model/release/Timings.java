package daltetec.model.release;

/**
 * Holds counters and a stopwatch; stop returns nanoseconds elapsed since the last start.
 */
class Timings
{
	long now;
	long msRIs, cntRIs;
	long msJpegCmyk, cntJpegCmyk;
	long msOther, cntOther;
	long msMerge;
	long msTmpFileDelete, cntTmpFileDelete;

	void start()
	{
		now = System.nanoTime();
	}

	/**
	 * Does not reset the start time, so calling stop again measures from the same start.
	 */
	long stop()
	{
		return System.nanoTime() - now;
	}
}
