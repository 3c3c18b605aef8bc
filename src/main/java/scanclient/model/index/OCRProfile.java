package scanclient.model.index;

/**
 * OCR or extraction engine profile. An intelligent profile extracts entities (fields, tables)
 * besides the text; the includes flags choose what of the engine's result is kept: the OCR text,
 * the entities and the raw response.
 */
public class OCRProfile extends RecognitionProfile {

	private static final long serialVersionUID = 5528870957541407813L;

	private boolean intelligent = false;
	private boolean includesOcr = true;
	private boolean includesEntities = false;
	private boolean includesResponse = false;

	public boolean isIntelligent() {
		return intelligent;
	}

	public void setIntelligent(boolean intelligent) {
		this.intelligent = intelligent;
	}

	public boolean isIncludesOcr() {
		return includesOcr;
	}

	public void setIncludesOcr(boolean includesOcr) {
		this.includesOcr = includesOcr;
	}

	public boolean isIncludesEntities() {
		return includesEntities;
	}

	public void setIncludesEntities(boolean includesEntities) {
		this.includesEntities = includesEntities;
	}

	public boolean isIncludesResponse() {
		return includesResponse;
	}

	public void setIncludesResponse(boolean includesResponse) {
		this.includesResponse = includesResponse;
	}

	@Override
	public boolean equalsWithRecognitionProfile(RecognitionProfile other) {
		if (!super.equalsWithRecognitionProfile(other))
			return false;
		OCRProfile o = (OCRProfile) other;
		return intelligent == o.intelligent && includesOcr == o.includesOcr
				&& includesEntities == o.includesEntities && includesResponse == o.includesResponse;
	}
}
