package scanclient.model.index;

import com.miriria.tc.model.object.RecognitionEngine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

import daltetec.util.StringValueEx;

/**
 * Settings for one recognition engine (barcode reader, OCR, OMR, extraction or document split),
 * shared by the jobs that use it. Engine settings are named string parameters.
 */
public class RecognitionProfile extends AbstractUuidEntity {

	private static final long serialVersionUID = -7369683616575829302L;

	private String name = "";
	private RecognitionEngine engine = null;
	private Map<String, StringValueEx> parameters = new LinkedHashMap<String, StringValueEx>();
	private boolean deleted = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RecognitionEngine getEngine() {
		return engine;
	}

	public void setEngine(RecognitionEngine engine) {
		this.engine = engine;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * The value, or null when the parameter is not set.
	 */
	public String getParameter(String paramName) {
		StringValueEx v = parameters.get(paramName);
		return v != null ? v.getValue() : null;
	}

	/**
	 * Replaces an earlier value of the parameter.
	 */
	public void addParameter(String paramName, String value) {
		parameters.put(paramName, new StringValueEx(value));
	}

	public void removeParameter(String paramName) {
		parameters.remove(paramName);
	}

	/**
	 * A copy of all parameters in the order they were added.
	 */
	public Map<String, String> getAllParameters() {
		Map<String, String> res = new LinkedHashMap<String, String>();
		for (Map.Entry<String, StringValueEx> e : parameters.entrySet())
			res.put(e.getKey(), e.getValue() != null ? e.getValue().getValue() : null);
		return res;
	}

	/**
	 * Parameters holding credentials (passwords, secrets, tokens, keys), which are not written
	 * out in clear text.
	 */
	public static boolean isParameterPassword(String paramName) {
		if (paramName == null)
			return false;
		String n = paramName.toLowerCase();
		return n.contains("password") || n.contains("secret") || n.contains("token") || n.endsWith("key");
	}

	@Override
	public RecognitionProfile clone() {
		RecognitionProfile clone = (RecognitionProfile) super.clone();
		clone.parameters = new LinkedHashMap<String, StringValueEx>(parameters);
		return clone;
	}

	@Override
	public RecognitionProfile backup() {
		RecognitionProfile backup = (RecognitionProfile) super.backup();
		backup.parameters = new LinkedHashMap<String, StringValueEx>(parameters);
		return backup;
	}

	public boolean equalsWithRecognitionProfile(RecognitionProfile other) {
		return other != null && getClass() == other.getClass() && Objects.equals(name, other.name)
				&& engine == other.engine && deleted == other.deleted && Objects.equals(parameters, other.parameters);
	}

	@Override
	public String toString() {
		return name;
	}
}
