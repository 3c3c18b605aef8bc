package com.miriria.tc.model.object;

/**
 * Script view of a review comment: a comment with the accept/reject status it gave.
 */
public interface INodeReviewComment extends INodeComment {

	NodeReviewStatus getStatus();
}
