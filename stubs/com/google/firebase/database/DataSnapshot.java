// Stand-in for the Firebase client (in-memory, for this app's build and tests).
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An unchanging copy of the data at a location (or of a query's matching children, in query order). */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public long getChildrenCount() {
        return Node.children(node).size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : Node.children(node).entrySet()) out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        return out;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Node.at(node, Node.split(path)));
    }

    /** null, String, Boolean, Long, Double, Map of String to these, or List when the keys are mostly 0..n-1. */
    public Object getValue() {
        return Node.plain(node);
    }

    /** The value converted to type (a model class needs a no-arg constructor; unknown keys are ignored); null if absent. */
    public <T> T getValue(Class<T> type) {
        return Node.convert(node, Node.MAPPER.constructType(type));
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        ParameterizedType t = (ParameterizedType) typeIndicator.getClass().getGenericSuperclass();
        return Node.convert(node, Node.MAPPER.constructType(t.getActualTypeArguments()[0]));
    }
}
