/*
 * Adds the review status of a review comment to the plain comment wrapper.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.INodeReviewComment;
import com.miriria.tc.model.object.NodeReviewStatus;

import scanclient.model.NodeReviewComment;

public class TCNodeReviewComment extends TCNodeComment implements INodeReviewComment {

	
	TCNodeReviewComment(NodeReviewComment nodeReviewComment, TCContext ctx) {
		super(nodeReviewComment, ctx);
	}
	
	@Override
	public NodeReviewStatus getStatus() {
		// The cast holds because the only constructor takes a NodeReviewComment and stores it in
		// the inherited field.
		return ((NodeReviewComment)nodeComment).getStatus();
	}
}
