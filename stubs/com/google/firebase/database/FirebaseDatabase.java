// Stand-in for the Firebase client (in-memory, for this app's build and tests).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One in-memory tree per process, shared by every caller of getInstance(); it starts empty.
 * Writes apply at once. Every callback (listeners, CompletionListener, Task completion) is posted to the
 * main Looper, as the real client does, so under Robolectric the main looper must be idled to see them.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;  // see Node
    private final List<Listen> listens = new ArrayList<>();

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Test-only: empties the tree and drops every listener (callbacks already queued for them are skipped),
     * so each test starts from an empty database with no listeners left from earlier screens.
     */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            for (Listen l : INSTANCE.listens) l.active = false;
            INSTANCE.listens.clear();
        }
    }

    /** A listener on a query, with the view it was last told about. */
    private static final class Listen {
        final Query query;
        final String spec;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        Object seen;
        boolean active = true;

        Listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.spec = query.spec();
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }

    synchronized void listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Listen l = new Listen(query, value, child, once);
        listens.add(l);
        tell(l, query.view(root), true);
    }

    synchronized void unlisten(Query query, Object listener) {
        String spec = query.spec();
        for (Listen l : new ArrayList<>(listens)) {
            if ((l.value == listener || l.child == listener) && l.spec.equals(spec)) drop(l);
        }
    }

    private synchronized void drop(Listen l) {
        l.active = false;
        listens.remove(l);
    }

    /** Applies updates (relative path -> value) under ref as one write, then tells listeners whose view changed. */
    synchronized void write(DatabaseReference ref, Map<String, ?> updates,
                            DatabaseReference.CompletionListener done, TaskCompletionSource<Void> task) {
        Map<List<String>, Object> normalized = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : updates.entrySet()) {  // convert all first: a bad value leaves the tree as it was
            List<String> path = new ArrayList<>(ref.path);
            path.addAll(Node.split(e.getKey()));
            normalized.put(path, Node.normalize(e.getValue()));
        }
        for (Map.Entry<List<String>, Object> e : normalized.entrySet()) root = Node.with(root, e.getKey(), 0, e.getValue());
        List<Listen> all = new ArrayList<>(listens);
        for (Listen l : all) if (l.child != null) tell(l, l.query.view(root), false);  // child events before value events
        for (Listen l : all) if (l.value != null && !l.once) tell(l, l.query.view(root), false);
        post(() -> {
            if (done != null) done.onComplete(null, ref);
            task.setResult(null);
        });
    }

    /** Posts the events that take l from what it last saw to view; nothing if the view is unchanged (unless first). */
    private void tell(Listen l, Object view, boolean first) {
        if (!first && Objects.equals(view, l.seen)) return;
        List<Runnable> events = new ArrayList<>();
        if (l.value != null) {
            DataSnapshot snapshot = new DataSnapshot(l.query.getRef(), view);
            events.add(() -> l.value.onDataChange(snapshot));
        } else {
            childEvents(l, Node.children(l.seen), Node.children(view), events);
        }
        l.seen = view;
        post(() -> {
            for (Runnable event : events) {
                if (!l.active) return;
                if (l.once) drop(l);
                event.run();
            }
        });
    }

    /**
     * Removed children first; then, in the new order, added children and changed ones (moved too when their
     * place changed), each with the key of the child before it, so a list kept from the events stays in order.
     */
    private void childEvents(Listen l, Map<String, Object> before, Map<String, Object> after, List<Runnable> events) {
        ChildEventListener c = l.child;
        DatabaseReference ref = l.query.getRef();
        List<String> order = new ArrayList<>(before.keySet());  // the listener's list as the events so far leave it
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (after.containsKey(e.getKey())) continue;
            order.remove(e.getKey());
            DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            events.add(() -> c.onChildRemoved(s));
        }
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            String key = e.getKey(), p = prev;
            DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
            int place = p == null ? 0 : order.indexOf(p) + 1;
            if (!before.containsKey(key)) {
                order.add(place, key);
                events.add(() -> c.onChildAdded(s, p));
            } else if (!before.get(key).equals(e.getValue())) {
                events.add(() -> c.onChildChanged(s, p));
                int at = order.indexOf(key);
                if (at != place) {
                    order.remove(at);
                    order.add(at < place ? place - 1 : place, key);
                    events.add(() -> c.onChildMoved(s, p));
                }
            }
            prev = key;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
