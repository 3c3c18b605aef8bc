package scanclient.util;

import java.lang.reflect.Method;

/**
 * Calls methods by name on objects whose class is not known at compile time.
 */
public class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Invokes the method called methodName on obj, searching the class and its superclasses for
     * a method (of any visibility) with as many parameters as args has and parameter types that
     * accept the arguments. args may be null for a method without parameters. An exception thrown
     * by the method itself comes back wrapped in InvocationTargetException.
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] args) throws ReflectiveOperationException {
        Object[] a = args == null ? new Object[0] : args;
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), a)) {
                    m.setAccessible(true);
                    return m.invoke(obj, a);
                }
            }
        }
        throw new NoSuchMethodException(obj.getClass().getName() + "." + methodName + " with " + a.length + " argument(s)");
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive())
                    return false;
            } else if (!wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> t) {
        if (!t.isPrimitive())
            return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        if (t == char.class) return Character.class;
        return Void.class;
    }
}
