/*
 * Test helpers shared by the adaptor tests. `record` builds a dynamic proxy for a listener
 * interface that appends each call to a caller-owned list. `params` turns alternating keys and
 * values into the map that adaptors check. `field` reads a private field by name through the class
 * hierarchy. Tests compare the recorded list's `toString` against the calls they expect.
 */
package com.rentavik.lib.component;

import java.lang.reflect.*;
import java.util.*;

/** Test helper: recording listeners, server parameters and private fields. */
public final class Calls {

    /** A listener of any interface that records each call as its name and plain arguments. */
    public static <T> T record(Class<T> type, final List<String> calls) {
        // The proxy implements only the given interface, so `record` works for any interface type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            String call = method.getName();
            // Java passes null args for methods with no parameters, so an empty array stands in
            // for them.
            for (Object arg : args == null ? new Object[0] : args) {
                // Only strings, numbers and booleans are appended after a space; other objects and
                // nulls add nothing. An empty string still adds a lone space.
                call += arg instanceof String || arg instanceof Number || arg instanceof Boolean ? " " + arg : "";
            }
            calls.add(call);
            // Boolean methods answer false, so callers that branch on the result get a defined
            // value.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }

    /**
     * Pairs are read as key, value, key, value. Keys must be strings, a repeated key keeps its
     * last value, and an odd count fails on the last key with an index error.
     */
    public static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * The most derived class is searched first, so a field shadowing an inherited one of the same
     * name wins. If no class declares the name, the walk runs past `Object` and fails on a null
     * class.
     */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(owner);
                }
            }
        }
    }
}
