/*
 * Asks a client to upload debug files matching path patterns, up to a byte limit, tagged with a
 * request name and id. All four fields round-trip as a four-element array serialized by ObjUtils,
 * and setXmlInfo reads back the same positions that getXmlInfo writes.
 */
package scanclient.model.notification;

import java.util.Arrays;

import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

/**
 * User notification of type DEBUG_UPLOAD_DATA requesting upload of debug files matching
 * the given path patterns, up to a maximum size.
 */
public class DebugUploadDataNotification extends UserNotification {

    private String[] paths;
    private String reqName;
    private String reqId;
    private long maxSizeBytes;

    public DebugUploadDataNotification() {
    }

    public DebugUploadDataNotification(String reqName, String reqId, long maxSizeBytes, String[] paths) {
        super(NotificationScope.UNICAST);
        this.reqName = reqName;
        this.reqId = reqId;
        this.maxSizeBytes = maxSizeBytes;
        this.paths = paths;
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.DEBUG_UPLOAD_DATA;
    }

    @Override
    protected String getXmlInfo() {
        // Order is reqName, reqId, maxSizeBytes, paths; setXmlInfo depends on this order.
        return ObjUtils.objToXml(new Object[]{reqName, reqId, maxSizeBytes, paths});
    }

    @Override
    protected void setXmlInfo(String xml) {
        Object[] arr = (Object[]) ObjUtils.objFromXml(xml);
        if (arr == null) {
            return;
        }
        reqName = (String) arr[0];
        reqId = (String) arr[1];
        // Cast to Long rather than Number, so the decoded size must be a Long or a
        // ClassCastException follows.
        maxSizeBytes = ((Long) arr[2]);
        paths = (String[]) arr[3];
    }

    public String[] getPaths() {
        return paths;
    }

    public String getReqName() {
        return reqName;
    }

    public String getReqId() {
        return reqId;
    }

    public long getMaxSizeBytes() {
        return maxSizeBytes;
    }

    @Override
    public DebugUploadDataNotification clone() {
        // Shallow copy: clone and original share the same paths array.
        return (DebugUploadDataNotification) super.clone();
    }

    @Override
    public String toString() {
        // Throws NullPointerException when paths is null, as after the no-arg constructor.
        return String.format("name=%s, id=%s, maxsize=%d, paths=[%s]", reqName, reqId, maxSizeBytes,
                StringUtils.listToString(",", Arrays.asList(paths)));
    }

    public static void main(String[] args) {
        String[] x = {"scanclient*", "**/Transit/**/*.xml", "**/*.dll"};
        // Limit is 1024 * 1024 = 1,048,576 bytes; prints the serialized form of this sample.
        DebugUploadDataNotification dudn = new DebugUploadDataNotification("name", "id", 1024 * 1024, x);
        System.out.println(dudn.getXmlInfo());
    }
}
