// Stand-in for the Firebase client (in-memory, for this app's build and tests).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A location plus an order (by key, or orderByChild), bounds on that order and a limit. Immutable. */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;     // child path, or null: key order
    private final Object start, end;  // bounds on the order, null when not set
    private final int limitLast;      // 0: no limit

    Query(FirebaseDatabase db, List<String> path, String orderBy, Object start, Object end, int limitLast) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String childPath) {
        return new Query(db, path, childPath, start, end, limitLast);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end, limitLast);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value, limitLast);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, value, limitLast);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderBy, value, value, limitLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("limit must be positive");
        return new Query(db, path, orderBy, start, end, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    /** Identifies the query: listeners are removed from the query (or an equal one) they were added to. */
    String spec() {
        return String.join("/", path) + "?" + orderBy + "|" + start + "|" + end + "|" + limitLast;
    }

    /** What listeners see: the node itself at a plain location; for a query, its matching children in order (null if none). */
    Object view(Object root) {
        Object node = Node.at(root, path);
        if (orderBy == null && start == null && end == null && limitLast == 0) return node;
        List<Map.Entry<String, Object>> kids = new ArrayList<>();
        for (Map.Entry<String, Object> e : Node.children(node).entrySet()) {
            if ((start == null || compareTo(e, start) >= 0) && (end == null || compareTo(e, end) <= 0)) kids.add(e);
        }
        if (orderBy != null) {  // stored children are already in key order
            kids.sort((a, b) -> {
                int c = Node.compareValues(orderValue(a), orderValue(b));
                return c != 0 ? c : Node.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kids.subList(limitLast == 0 ? 0 : Math.max(0, kids.size() - limitLast), kids.size())) {
            out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return Node.at(child.getValue(), Node.split(orderBy));
    }

    private int compareTo(Map.Entry<String, Object> child, Object bound) {
        return orderBy == null ? Node.KEY_ORDER.compare(child.getKey(), String.valueOf(bound))
                : Node.compareValues(orderValue(child), bound);
    }
}
