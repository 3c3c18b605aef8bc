/*
 * Exception tied to the id of the object that failed, which may be null. With an id, the message
 * gets an "Obj: <id>" prefix: id "42" and message "Boom" give "Obj: 42 - Boom". With a null id,
 * the message stays as given, or is empty when none is passed.
 */
package daltetec.boxcrawler.box;

public class CrawlerException extends Exception {

	private final String objUuid;
	
	public CrawlerException(String objUuid) {
		super(getUuidMsg(objUuid));
		this.objUuid = objUuid;
	}
	
	public CrawlerException(String objUuid, String msg) {
		super(buildExceptionMsg(objUuid, msg));
		this.objUuid = objUuid;
	}
	
	public CrawlerException(String objUuid, String msg, Throwable cause) {
		super(buildExceptionMsg(objUuid, msg), cause);
		this.objUuid = objUuid;
	}
	
	public CrawlerException(String objUuid, Throwable cause) {
		super(getUuidMsg(objUuid), cause);
		this.objUuid = objUuid;
	}
	
	private static String buildExceptionMsg(String uuid, String msg) {
		String uuidMsg = getUuidMsg(uuid);
		
		return (uuidMsg.isEmpty()) ? msg : String.format("Obj: %s - %s", uuid, msg);
	}
	
	private static String getUuidMsg(String uuid) {
		return (uuid != null) ? String.format("Obj: %s", uuid) : "";
	}
	
	public String getObjUuid() {
		return this.objUuid;
	}

}
