package scanclient.model;

import com.miriria.tc.model.object.NodeReviewStatus;

import scanclient.model.auth.User;

/**
 * The comment of a review decision: the node was accepted or rejected, and why.
 */
public class NodeReviewComment extends NodeComment {
    private static final long serialVersionUID = 1L;

    private NodeReviewStatus status;

    public NodeReviewComment() {
    }

    public NodeReviewComment(WNode node, User user, String userInfo, NodeReviewStatus status, String reason, String content) {
        super(node, user, userInfo, reason, content);
        this.status = status;
    }

    public NodeReviewStatus getStatus() {
        return status;
    }
}
