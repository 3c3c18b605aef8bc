/*
 * Holds one metadata instance as a mutable bean: the template and scope names plus a list of
 * path/value properties, which starts empty and is replaced, not copied, by setProperties.
 */
package daltetec.boxcrawler.model.json;

import java.util.ArrayList;
import java.util.List;

/**
 * One Box metadata instance: its template, scope and path/value pairs.
 */
public class Metadata {

	private String template;
	private String scope;
	private List<MetadataProperty> properties = new ArrayList<>();

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public List<MetadataProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<MetadataProperty> properties) {
		this.properties = properties;
	}

	@Override
	public String toString() {
		// With scope "global", template "t" and one property "/a"=1 this gives "global.t [/a=1]";
		// a null scope or template prints as "null".
		return scope + "." + template + " " + properties;
	}
}
