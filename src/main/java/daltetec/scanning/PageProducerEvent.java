package daltetec.scanning;

import java.util.EventObject;
import java.util.Map;

/**
 * Sent by a page source (scanner, import) with each produced page: whether the source asks for a
 * new document or folder before the page (e.g. a separator detected by the device), and
 * properties to store on the page or, with setPropertiesOnParent, on the new document/folder.
 */
public class PageProducerEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final boolean splitDoc;
	private final boolean splitFolder;
	private final Map<String, String> properties;
	private final boolean setPropertiesOnParent;

	public PageProducerEvent(Object source, boolean splitDoc, boolean splitFolder, Map<String, String> properties,
			boolean setPropertiesOnParent) {
		super(source);
		this.splitDoc = splitDoc;
		this.splitFolder = splitFolder;
		this.properties = properties;
		this.setPropertiesOnParent = setPropertiesOnParent;
	}

	public PageProducerEvent(Object source) {
		this(source, false, false, null, false);
	}

	public boolean isSplitDoc() {
		return splitDoc;
	}

	public boolean isSplitFolder() {
		return splitFolder;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public boolean isSetPropertiesOnParent() {
		return setPropertiesOnParent;
	}
}
