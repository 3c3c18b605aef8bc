package scanclient.model.index;

import java.io.Serializable;
import java.util.Map;

import scanclient.model.WNode;

/**
 * Keeps per-field data of a node (the value, the page a value was extracted from) in the node's
 * properties, under the keys WNode uses: "idx." + field uuid, "[row]" for a row of a multi-value
 * field, and "." + the attribute name in lower case for attributes other than the value, e.g.
 * "idx.&lt;uuid&gt;[2].extractionpageuuid".
 */
public class DefaultNodeStorage implements Serializable {

	private static final long serialVersionUID = -6620946521935335147L;

	public enum FieldAttr {
		value,
		extractionPageUuid,
	}

	public DefaultNodeStorage() {
	}

	/**
	 * Property key of an attribute; a negative row stands for a single-value field.
	 */
	public static String propertyKey(Field field, FieldAttr attr, int row) {
		String key = "idx." + field.getUuid() + (row < 0 ? "" : "[" + row + "]");
		return attr == FieldAttr.value ? key : key + "." + attr.name().toLowerCase();
	}

	public String getFieldAttr(WNode node, Field field, FieldAttr attr, int row) {
		Map<String, String> props = node.getProperties();
		return props != null ? props.get(propertyKey(field, attr, row)) : null;
	}

	/**
	 * A null value removes the attribute.
	 */
	public void setFieldAttr(WNode node, Field field, FieldAttr attr, int row, String value) {
		Map<String, String> props = node.getProperties();
		String key = propertyKey(field, attr, row);
		if (value == null)
			props.remove(key);
		else
			props.put(key, value);
	}
}
