package daltetec.boxcrawler.model.json;

import java.util.ArrayList;
import java.util.List;

/**
 * All Box metadata instances of one crawled file, as stored in the sys.boximport.templates
 * property of the batch.xml and read back on release.
 */
public class BoxMetadataCollection {

	private List<Metadata> metadata = new ArrayList<>();

	public List<Metadata> getMetadata() {
		return metadata;
	}

	public void setMetadata(List<Metadata> metadata) {
		this.metadata = metadata;
	}

	@Override
	public String toString() {
		return "BoxMetadataCollection " + metadata;
	}
}
