package com.miriria.tc.model.object;

/**
 * The outcome a review comment records for a node.
 */
public enum NodeReviewStatus {
	ACCEPTED,
	REJECTED
}
