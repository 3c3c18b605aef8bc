package scanclient.model;

import java.util.Date;

import scanclient.model.auth.User;

/**
 * A comment a user left on a batch node: subject and text, the author and a free text about the
 * author (e.g. the workstation or step), with the time it was made.
 */
public class NodeComment extends AbstractUuidEntity {
    private static final long serialVersionUID = 1L;

    private String nodeUuid;
    private User user;
    private String userInfo;
    private String subject;
    private String content;
    private Date created = new Date();

    public NodeComment() {
    }

    public NodeComment(WNode node, User user, String userInfo, String subject, String content) {
        this.nodeUuid = node != null ? node.getUuid() : null;
        this.user = user;
        this.userInfo = userInfo;
        this.subject = subject;
        this.content = content;
    }

    public String getNodeUuid() {
        return nodeUuid;
    }

    public User getUser() {
        return user;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public Date getCreated() {
        return created;
    }
}
