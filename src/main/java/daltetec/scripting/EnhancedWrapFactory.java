package daltetec.scripting;

import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaList;
import org.mozilla.javascript.NativeJavaMap;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Rhino wrap factory for user scripts: Java strings, numbers and booleans reach scripts as
 * JavaScript values (not wrapped Java objects), and Java lists and maps can be indexed like
 * JavaScript arrays and objects (list[0], list.length, map.key).
 */
public class EnhancedWrapFactory extends WrapFactory {

	public EnhancedWrapFactory() {
		setJavaPrimitiveWrap(false);
	}

	@Override
	public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
		if (javaObject instanceof List)
			return new NativeJavaList(scope, javaObject);
		if (javaObject instanceof Map)
			return new NativeJavaMap(scope, javaObject);
		return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
	}
}
