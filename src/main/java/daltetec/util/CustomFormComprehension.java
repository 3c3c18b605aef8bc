/*
 * Reads a JSON document whose "designerForm" entry is itself a JSON string, and walks the form's
 * component tree to collect image sources, to find fields whose names differ from the index class
 * field with the same UUID, or to rewrite those names and serialize the form back. The inner form
 * is parsed once, on first use, and that cached map is shared by all three public methods. Because
 * fixRenamedFields edits the cached map in place, later calls on the same instance see the
 * corrected names.
 */
package daltetec.util;

import com.owlike.genson.Genson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import scanclient.model.index.Field;
import scanclient.model.index.IndexClass;
import scanclient.util.Holder;

public class CustomFormComprehension {

	private String inputJsonString;
	private Map<String, Object> parsed;

	public CustomFormComprehension(String inputJsonString) {
		this.inputJsonString = inputJsonString;
	}

	/**
	 * A null input gives an empty map, so the walks find nothing to collect or fix.
	 */
	private Map getParsed() {
		if (parsed != null) return parsed;
		if (inputJsonString == null) {
			parsed = new HashMap();
			return parsed;
		}
		Genson genson = new Genson();
		Map outer = genson.deserialize(inputJsonString, Map.class);
		String str = (String) outer.get("designerForm");
		parsed = genson.deserialize(str, Map.class);
		return parsed;
	}

	public ArrayList<String> getImageFiles() {
		Map parseTree = getParsed();
		ArrayList<String> retval = new ArrayList<String>();
		depthFirst(parseTree, (com) -> {
			if ("image".equals((String) com.get("type"))) {
				Map props = (Map) com.get("properties");
				if (props == null) return true;
				Map image = (Map) props.get("image");
				if (image == null) return true;
				String src = (String) image.get("src");
				if (src == null) return true;
				retval.add(src);
			}
			return true;
		});
		return retval;
	}

	/**
	 * Visits the nodes under each components[i].component entry before the node itself. A visitor
	 * that returns false stops the whole walk; the visitors here always return true.
	 */
	private boolean depthFirst(Map<String, Object> node, Predicate<Map<String, Object>> visitor) {
		{
			ArrayList<Map> comps = (ArrayList) node.get("components");
			if (comps != null) {
				for (Map map1 : comps) {
					Map map2 = (Map) map1.get("component");
					if (map2 == null) continue;
					if (!depthFirst(map2, visitor)) return false;
				}
			}
		}
		return visitor.test(node);
	}

	// map from field to renamed name
	public Map<Field,String> hasRenamedFields(IndexClass ic) {
		Map tree = getParsed();
		Map<Field, String> retval = new HashMap<>();
		depthFirst(tree, (node) -> {
			String uuid = (String) node.get("fieldUUID");
			if (uuid == null) return true;
			Field f = getFieldByUUID(uuid, ic);
			if (f == null) return true;
			String name = (String) node.get("fieldName");
			if (f.getName().equals(name)) return true;
			retval.put(f, name);
			return true;
		});
		return retval;
	}

	public String fixRenamedFields(IndexClass ic) {
		Map tree = getParsed();
		Holder<Boolean> flag = new Holder<>(false);
		depthFirst(tree, (node) -> {
			String uuid = (String) node.get("fieldUUID");
			if (uuid == null) return true;
			Field f = getFieldByUUID(uuid, ic);
			if (f == null) return true;
			String name = (String) node.get("fieldName");
			if (f.getName().equals(name)) return true;			
			flag.set(true);
			node.put("fieldName", f.getName());
			return true;
		});
		// A null result means every field name already matched its class field.
		if (!flag.get()) return null;
		// serialize back into input format
		Genson genson = new Genson();
		String str = genson.serialize(tree);
		Map m = new HashMap();
		m.put("designerForm", str);
		// Stores the serialized form as a string under "designerForm", so the output is
		// double-encoded in the same way as the input.
		return genson.serialize(m);		
	}

	private Field getFieldByUUID(String uuid, IndexClass ic) {
		return ic.getFields().stream()
			.filter((f) -> f.getUuid().equals(uuid))
			.findFirst().orElse(null);
	}

}
