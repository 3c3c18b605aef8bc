package scanclient.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Settings in INI form: "[section]" lines open a section, "key=value" lines belong to the last
 * opened section. Lines starting with ';' or '#' are comments; keys and values are trimmed.
 * Lines before the first section and lines without '=' are skipped.
 */
public class PropertiesEx {

    private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

    /**
     * Reads UTF-8 text; a section seen twice gets the keys of both. The stream is not closed.
     */
    public void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        Map<String, String> current = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
                continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                current = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new LinkedHashMap<String, String>());
                continue;
            }
            int eq = line.indexOf('=');
            if (current != null && eq > 0)
                current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    /**
     * Section names in file order.
     */
    public Set<String> getSections() {
        return sections.keySet();
    }

    public String getProperty(String section, String key) {
        return getProperty(section, key, null);
    }

    public String getProperty(String section, String key, String defaultValue) {
        Map<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }
}
