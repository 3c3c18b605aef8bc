/*
 * Runs callbacks and reflective method calls so that their failures are dropped or handed to an
 * optional handler instead of reaching the caller. The callback overloads catch anything the
 * callback throws and pass it to an ErrorHandler, and rethrow only what the handler itself throws.
 * The reflective helpers resolve a method through findMethod. findMethod caches Method objects in
 * the shared static methodMap, keyed first by name and parameter types and then by class, and
 * guards it with locks so several threads can use it. passThrough lets checked throwables be
 * rethrown from methods that declare none.
 */
package daltetec.util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class SafeMethods {
    /**
     * Two-level cache: the outer key is a method name plus its parameter types, and the inner key
     * is the concrete class the method was looked up on. Entries are added but never removed.
     */
    private static final Map<MethodId, Map<Class<?>, Method>> methodMap = new HashMap<>();

    public interface CallableNoArgs {
        void call() throws Throwable;
    }

    public interface Callable1Arg<T> {
        void call(T arg0) throws Throwable;
    }

    public interface ErrorHandler {
        void handleError(Throwable e);
    }

    private SafeMethods() {
    }

    /**
     * Failures of the callback are swallowed, because no handler is given.
     */
    public static void invoke(CallableNoArgs args) {
        invoke(args, (ErrorHandler)null);
    }

    /**
     * Any throwable from the callback, checked ones included, goes to handler when one is set and
     * is dropped otherwise. Only a throwable raised by the handler leaves this method, and it is
     * rethrown unchanged.
     */
    public static void invoke(CallableNoArgs args, ErrorHandler handler) {
        try {
            args.call();
        } catch (Throwable e) {
            try {
                if (handler != null) {
                    handler.handleError(e);
                }
            } catch (Throwable e1) {
                throw passThrough(e1);
            }
        }

    }

    /**
     * One-argument form: o is passed to the callback as is, and errors are handled as in the
     * no-argument overloads.
     */
    public static <T> void invoke(Callable1Arg<T> arg, T o) {
        invoke(arg, o, (ErrorHandler)null);
    }

    public static <T> void invoke(Callable1Arg<T> arg, T o, ErrorHandler handler) {
        try {
            arg.call(o);
        } catch (Throwable e) {
            try {
                if (handler != null) {
                    handler.handleError(e);
                }
            } catch (Throwable e1) {
                throw passThrough(e1);
            }
        }

    }

    /**
     * Calls a public no-argument method by name. A null target, a missing method and anything the
     * call throws are all ignored, so the caller gets no sign of failure.
     */
    public static void invoke(Object o, String methodName) {
        try {
            if (o == null) {
                return;
            }

            try {
                Method m = findMethod(o.getClass(), methodName, (Class[])null);
                m.invoke(o, (Object[])null);
            } catch (Throwable e) {
                // ignored
            }

        } catch (Throwable e) {
            throw passThrough(e);
        }
    }

    /**
     * Returns the method's result, or null when o is null or the call fails. A failed public
     * lookup arrives as the RuntimeException from findMethod with a NoSuchMethodException cause,
     * and that triggers a second lookup among the class's own declared methods. If the second
     * lookup also fails, its RuntimeException escapes this method. Exceptions from the reflective
     * call itself are dropped and leave the result null.
     */
    public static Object invoke(Object o, String methodName, Object[] args, Class[] types) {
        try {
            if (o == null) {
                return null;
            } else {
                Object result = null;
                Method m = null;

                try {
                    m = findMethod(o.getClass(), methodName, types);
                    result = m.invoke(o, args);
                } catch (Throwable e) {
                    if (e.getCause() instanceof NoSuchMethodException) {
                        // public lookup failed, retry with the declared (possibly non-public) method
                        m = findMethod(o.getClass(), methodName, true, types);

                        try {
                            m.setAccessible(true);
                            result = m.invoke(o, args);
                        } catch (Throwable e1) {
                            // ignored
                        }
                    } else if (e instanceof IllegalAccessException) {
                        // An access failure reported by the call gets one retry, after forcing
                        // accessibility on the method that was already found.
                        try {
                            m.setAccessible(true);
                            result = m.invoke(o, args);
                        } catch (Throwable e1) {
                            // ignored
                        }
                    }
                }

                return result;
            }
        } catch (Throwable e) {
            throw passThrough(e);
        }
    }

    /**
     * Closes o and ignores null targets and every failure. AutoCloseable objects are closed
     * directly; other objects are closed only if they have a public no-argument close method.
     */
    public static void close(Object o) {
        try {
            if (o == null) {
                return;
            }

            try {
                // Called through the interface: a close declared by a JDK-internal class (e.g. a jar
                // resource stream) cannot be invoked reflectively on Java 17.
                if (o instanceof AutoCloseable) {
                    ((AutoCloseable)o).close();
                    return;
                }
                Method m = findMethod(o.getClass(), "close", (Class[])null);
                m.invoke(o, (Object[])null);
            } catch (Throwable e) {
                // ignored
            }

        } catch (Throwable e) {
            throw passThrough(e);
        }
    }

    /**
     * Same pattern as the reflective branch of close, applied to a public no-argument rollback
     * method; null and any failure are ignored.
     */
    public static void rollback(Object o) {
        try {
            if (o == null) {
                return;
            }

            try {
                Method m = findMethod(o.getClass(), "rollback", (Class[])null);
                m.invoke(o, (Object[])null);
            } catch (Throwable e) {
                // ignored
            }

        } catch (Throwable e) {
            throw passThrough(e);
        }
    }

    /**
     * Public lookup, which also finds public methods inherited from superclasses.
     */
    private static Method findMethod(Class cls, String methodName, Class... types) {
        return findMethod(cls, methodName, false, types);
    }

    /**
     * The outer lock is held only to fetch or create the per-signature map, and the lookup then
     * locks that inner map alone, so different signatures do not wait on each other. A miss is not
     * cached: each call for an absent method repeats the reflective lookup and throws again. Both
     * lookup modes share the same cache slot, so whichever mode first found a method for a class
     * supplies it to later calls of either mode.
     */
    private static Method findMethod(Class cls, String methodName, boolean useDeclared, Class... types) {
        Map typeMap;
        synchronized(methodMap) {
            MethodId id = new MethodId(methodName, types);
            typeMap = methodMap.get(id);
            if (typeMap == null) {
                typeMap = new HashMap();
                methodMap.put(id, typeMap);
            }
        }

        synchronized(typeMap) {
            Method method = (Method)typeMap.get(cls);
            if (method == null) {
                try {
                    if (useDeclared) {
                        // getDeclaredMethod searches only cls itself, non-public methods included,
                        // and not its superclasses.
                        method = cls.getDeclaredMethod(methodName, types);
                    } else {
                        method = cls.getMethod(methodName, types);
                    }

                    // Accessibility is set once, before caching, so the cached Method can be
                    // reused without setting it again.
                    method.setAccessible(true);
                    typeMap.put(cls, method);
                } catch (NoSuchMethodException e) {
                    // Callers detect the missing method through this exception's cause.
                    throw new RuntimeException("Could not find method " + methodName + " in class " + cls.getName(), e);
                }
            }

            return method;
        }
    }

    // Rethrows the throwable unchanged without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts checked
        // throwables here without a throws clause. The RuntimeException return type lets callers
        // write throw passThrough(e), which makes their control flow visibly end.
        throw (T) t;
    }

    /**
     * Cache key for a method signature: the name plus the parameter types in order. A null array
     * and an empty array are different keys.
     */
    private static class MethodId {
        private final String name;
        private final Class[] args;

        private MethodId(String name, Class[] args) {
            this.name = name;
            this.args = args;
        }

        public boolean equals(Object o) {
            try {
                if (o != null && o instanceof MethodId) {
                    MethodId id = (MethodId)o;

                    try {
                        if (!this.name.equals(id.name)) {
                            return false;
                        } else if (!Arrays.equals(this.args, id.args)) {
                            return false;
                        } else {
                            return true;
                        }
                    } catch (RuntimeException e) {
                        throw passThrough(e);
                    }
                } else {
                    return false;
                }
            } catch (RuntimeException e) {
                throw passThrough(e);
            }
        }

        /**
         * Adds 17 times each parameter type's hash to 7 times the name's hash, so reordered types
         * hash alike while equals still tells them apart. Null args adds nothing to the hash.
         */
        public int hashCode() {
            int hash = 7 * this.name.hashCode();
            if (this.args != null) {
                for (Class arg : this.args) {
                    hash += 17 * arg.hashCode();
                }
            }

            return hash;
        }

        private static RuntimeException passThrough(RuntimeException t) {
            return t;
        }
    }
}
