/*
 * Base for notifications about one batch node sent to one session: the constructor makes it
 * unicast, targets the given session and stores the node id. The id round-trips as the first
 * element of an array serialized by ObjUtils, which subclasses extend with further elements.
 */
package scanclient.model.notification;

import scanclient.util.ObjUtils;

import scanserver.model.UserSession;

/**
 * Base notification about a batch node, targeted at a single session.
 */
public abstract class BatchNotification extends UserNotification {

    protected long nodeId = 0;

    protected BatchNotification() {
    }

    public BatchNotification(long nodeId, UserSession ses) {
        super(NotificationScope.UNICAST);
        addTargetSesion(ses);
        this.nodeId = nodeId;
    }

    @Override
    protected String getXmlInfo() {
        return ObjUtils.objToXml(new Object[]{getNodeId()});
    }

    @Override
    protected void setXmlInfo(String xml) {
        // A null decode leaves the id unchanged; element 0 is read as Number so any decoded
        // numeric type works.
        Object[] arr = (Object[]) ObjUtils.objFromXml(xml);
        if (arr == null) {
            return;
        }
        setNodeId(((Number)arr[0]).longValue());
    }

    @Override
    public BatchNotification clone() {
        return (BatchNotification) super.clone();
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }
}
