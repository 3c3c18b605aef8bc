/*
 * Changes the running JVM's own view of environment variables by reaching through reflection into
 * the JDK's internal maps, so that later System.getenv lookups see the added or removed entries.
 * Both methods first try the static maps held by ProcessEnvironment. If a field there is missing,
 * they fall back to opening the unmodifiable map returned by System.getenv and editing the map it
 * wraps. Reflective failures other than a missing field, including a refused setAccessible call,
 * propagate through the declared throws Exception.
 */
package daltetec.util;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class EnvironmentUtils {

    /**
     * Adds or overwrites each entry of newenv. The unchecked casts are needed because Field.get
     * returns Object.
     */
    @SuppressWarnings("unchecked")
    public static void setEnv(Map<String, String> newenv) throws Exception {
        try {
            Class<?> processEnvironmentClass = Class.forName("java.lang.ProcessEnvironment");
            Field theEnvironmentField = processEnvironmentClass.getDeclaredField("theEnvironment");
            theEnvironmentField.setAccessible(true);
            // Both maps are updated so that case-insensitive lookups agree with the plain map. If
            // either field is missing (theCaseInsensitiveEnvironment exists only on Windows),
            // control goes to the catch path before anything has been changed.
            Field theCaseInsensitiveEnvironmentField = processEnvironmentClass.getDeclaredField("theCaseInsensitiveEnvironment");
            theCaseInsensitiveEnvironmentField.setAccessible(true);
            // The fields are static, so they are read with a null receiver.
            Map<String, String> env = (Map<String, String>) theEnvironmentField.get(null);
            env.putAll(newenv);
            Map<String, String> cienv = (Map<String, String>) theCaseInsensitiveEnvironmentField.get(null);
            cienv.putAll(newenv);
        } catch (NoSuchFieldException e) {
            // System.getenv returns a Collections.UnmodifiableMap wrapper, and reading its private
            // field m yields the mutable map behind it, which is why the nested classes of
            // Collections are searched by name.
            Class<?>[] classes = Collections.class.getDeclaredClasses();
            Map<String, String> env = System.getenv();
            for (Class<?> cl : classes) {
                // The loop visits every nested class, but only the one whose name matches is used.
                if ("java.util.Collections$UnmodifiableMap".equals(cl.getName())) {
                    Field field = cl.getDeclaredField("m");
                    field.setAccessible(true);
                    Map<String, String> map = (Map<String, String>) field.get(env);
                    // As in the first path, keys absent from newenv are kept.
                    map.putAll(newenv);
                }
            }
        }
    }

    /**
     * Removes each key in keys. Unlike setEnv, the plain map is edited before the case-insensitive
     * field is looked up, so when that field is missing the removals already made stay and the
     * fallback removes the same keys again; removing a key that is not present leaves a map
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    public static void removeEnv(Set<String> keys) throws Exception {
        try {
            Class<?> processEnvironmentClass = Class.forName("java.lang.ProcessEnvironment");
            Field theEnvironmentField = processEnvironmentClass.getDeclaredField("theEnvironment");
            theEnvironmentField.setAccessible(true);
            Map<String, String> env = (Map<String, String>) theEnvironmentField.get(null);
            for (String key : keys)
                env.remove(key);
            Field theCaseInsensitiveEnvironmentField = processEnvironmentClass.getDeclaredField("theCaseInsensitiveEnvironment");
            theCaseInsensitiveEnvironmentField.setAccessible(true);
            Map<String, String> cienv = (Map<String, String>) theCaseInsensitiveEnvironmentField.get(null);
            for (String key : keys)
                cienv.remove(key);
        } catch (NoSuchFieldException e) {
            Class<?>[] classes = Collections.class.getDeclaredClasses();
            Map<String, String> env = System.getenv();
            for (Class<?> cl : classes) {
                if ("java.util.Collections$UnmodifiableMap".equals(cl.getName())) {
                    Field field = cl.getDeclaredField("m");
                    field.setAccessible(true);
                    Map<String, String> map = (Map<String, String>) field.get(env);
                    for (String key : keys)
                        map.remove(key);
                }
            }
        }
    }
}
