// Stand-in for the Firebase client (in-memory, for this app's build and tests).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** A location in the tree. Writes change the tree at once; listeners, tasks and completion listeners hear of it on the main looper. */
public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null, 0);
    }

    /** path may hold several keys separated by '/'; empty segments are ignored. */
    public DatabaseReference child(String path) {
        List<String> p = new ArrayList<>(this.path);
        p.addAll(Node.split(path));
        return new DatabaseReference(db, p);
    }

    /** A child with a new unique key; keys of later pushes sort after earlier ones. */
    public DatabaseReference push() {
        return child(pushKey());
    }

    /** The last key of the path, null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores value here (null removes it): String, Boolean, numbers, Map, List, or an object mapped from its getters and public fields. */
    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap("", value), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap("", value), listener);
    }

    /** The priority is not kept: queries here order by key or by child. */
    public void setValue(Object value, Object priority, CompletionListener listener) {
        write(Collections.singletonMap("", value), listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Sets each value at its path (keys may hold '/') relative to this location, all in one write. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return write(update, null);
    }

    private Task<Void> write(Map<String, ?> updates, CompletionListener listener) {
        TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        db.write(this, updates, listener, task);
        return task.getTask();
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static long lastTime, count;

    /** 8 chars of time, 4 of a per-millisecond count, 8 random; PUSH_CHARS is in ASCII order, so keys sort by creation. */
    private static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastTime);
        count = now == lastTime ? count + 1 : 0;
        lastTime = now;
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) (now >>> (6 * i)) & 63));
        for (int i = 3; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) (count >>> (6 * i)) & 63));
        for (int i = 0; i < 8; i++) key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        return key.toString();
    }
}
