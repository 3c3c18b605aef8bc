package com.miriria.utils.batchfilter;

/**
 * A filter over batch-list records (see {@link IBatchInfo}).
 */
public interface IBatchFilter {

	/**
	 * Returned by a parameter evaluator for a ":name" parameter whose condition is to be dropped from the
	 * filter. Compared by identity.
	 */
	Object SKIP_FILTER_CONDITION = new Object() {
		@Override
		public String toString() {
			return "SKIP_FILTER_CONDITION";
		}
	};
}
