/*
 * Presents a stored node comment as INodeComment, delegating each getter to the wrapped comment
 * and turning its author into a model user through the context.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.INodeComment;
import com.miriria.tc.model.object.IUser;

import scanclient.model.NodeComment;

public class TCNodeComment extends TCObject<NodeComment> implements INodeComment {

	
	/**
	 * Protected so that the review-comment subclass can read it and cast it to its narrower type.
	 */
	protected NodeComment nodeComment = null;
	
	TCNodeComment(NodeComment nodeComment, TCContext ctx) {
		super(ctx);
		this.nodeComment = nodeComment;
	}
	
	@Override
	public IUser getUser() {
	    // The raw user is not returned; a new model user is built through the context on every
	    // call.
	    return this.ctx.newTCUser(nodeComment.getUser());
	}

	@Override
	public String getUserInfo() {
		return nodeComment.getUserInfo();
	}

	@Override
	public String getSubject() {
		return nodeComment.getSubject();
	}

	@Override
	public String getContent() {
		return nodeComment.getContent();
	}

	@Override
	public NodeComment getWrappedObject() {
		return this.nodeComment;
	}
	
}
