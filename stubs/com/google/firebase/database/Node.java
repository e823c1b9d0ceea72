// Stand-in for the Firebase client (in-memory, for this app's build and tests): tree values, ordering, object mapping.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AccessorNamingStrategy;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.DefaultAccessorNamingStrategy;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * A stored node is null (absent), String, Boolean, Long, Double, or a non-empty map of child key to node.
 * Stored maps are TreeMaps in key order and are never changed once built: writes copy the path they touch.
 */
final class Node {
    private Node() {}

    private static final Pattern INT_KEY = Pattern.compile("0|-?[1-9][0-9]{0,9}");

    /** Key order: keys that are 32-bit integers first, numerically; then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches()) return null;
        long v = Long.parseLong(key);
        return v == (int) v ? (int) v : null;
    }

    /** Value order of orderByChild: absent, false, true, numbers, strings, maps. Equal ranks of maps tie. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of node with value (already normalized; null removes) at path; emptied maps vanish. */
    @SuppressWarnings("unchecked")
    static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        Object child = with(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i)); else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    // ---- values in and out ----

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setAccessorNaming(new BeanNaming());

    /** Property name = accessor name after get/is/set with only its first letter lowercased (getUser_1: user_1, getURL: uRL). */
    private static final class BeanNaming extends DefaultAccessorNamingStrategy.Provider {
        @Override
        public AccessorNamingStrategy forPOJO(MapperConfig<?> config, AnnotatedClass valueClass) {
            return new DefaultAccessorNamingStrategy(config, valueClass, "set", "get", "is", null) {
                @Override
                protected String legacyManglePropertyName(String name, int offset) {
                    if (name.length() <= offset) return null;
                    return Character.toLowerCase(name.charAt(offset)) + name.substring(offset + 1);
                }
            };
        }
    }

    /** Turns a value given to a write into a stored node. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float || v instanceof java.math.BigDecimal) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 0x1p63 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Character) return v.toString();
        TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(m, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection || v.getClass().isArray()) {
            Object[] items = v instanceof Collection ? ((Collection<?>) v).toArray() : boxed(v);
            for (int i = 0; i < items.length; i++) put(m, String.valueOf(i), items[i]);
        } else {
            try {
                return normalize(MAPPER.convertValue(v, Map.class));
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Failed to convert " + v.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String key, Object value) {
        Object n = normalize(value);
        if (n != null) m.put(key, n);
    }

    private static Object[] boxed(Object array) {
        Object[] out = new Object[Array.getLength(array)];
        for (int i = 0; i < out.length; i++) out[i] = Array.get(array, i);
        return out;
    }

    /** The node as DataSnapshot.getValue() gives it: maps whose keys are mostly 0..n-1 come back as Lists. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = children(node);
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = intKey(k);
            max = i == null || i < 0 ? Integer.MAX_VALUE : Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : m.entrySet()) list.set(Integer.parseInt(e.getKey()), plain(e.getValue()));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    static <T> T convert(Object node, JavaType type) {
        if (node == null) return null;
        try {
            return MAPPER.convertValue(plain(node), type);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value to " + type + ": " + e.getMessage(), e);
        }
    }
}
