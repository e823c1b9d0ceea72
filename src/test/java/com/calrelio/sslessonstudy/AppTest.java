/*
 * Base class for every screen test in this package. Before each test it resets the Firebase
 * database, keeps its root reference in db and stores ME under the shared-preference key "uuid" as
 * the current user. Subclasses write data with put and putUser, launch a screen with start and
 * extras, and inspect it with row, text, image and toast. Each helper that sets work going ends
 * with idle, so database events and layout have already run when the next line asserts.
 */
package com.calrelio.sslessonstudy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.sslessonstudy.util.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The shared setup: an empty database, the signed-in user "me", and helpers to write, read and look. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * User ids that the tests use. ME matches the stored "uuid" preference, and OTHER is the usual
     * second party.
     */
    protected static final String ME = "me";
    protected static final String OTHER = "other";
    protected DatabaseReference db;

    @Before
    public void emptyDatabaseAndMe() {
        // Resetting before getInstance gives each test an empty database, so no test sees data
        // written by an earlier one.
        FirebaseDatabase.resetForTests();
        db = FirebaseDatabase.getInstance().getReference();
        // Screens that read the "uuid" preference treat ME as the signed-in user.
        Util.REG_SHAREDPREFERENCE(RuntimeEnvironment.getApplication(), "uuid", ME);
    }

    /** Runs what is due on the main thread: database events, Task listeners and layout. */
    protected static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every task due by then.
        // Anything posted further ahead stays queued, so a chain of callbacks may need a second
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected void put(String path, Object value) {
        db.child(path).setValue(value);
        idle();
    }

    protected Object get(String path) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals. The slot stays null if the path holds nothing, if the read is cancelled, or if
        // no event arrives within idle.
        final Object[] value = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Every user gets the same age "30", gender and empty url. The email comes from the lowercased
     * name, and online is either "online" or a millisecond-timestamp string, as the tests pass it.
     */
    protected void putUser(String uuid, String name, String online) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("email", name.toLowerCase() + "@example.org");
        user.put("age", "30");
        user.put("gender", "Female");
        user.put("address", name + " Street");
        user.put("url", "");
        user.put("online", online);
        put("users/" + uuid, user);
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads arguments in key/value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume. idle then delivers the
        // database reads that those steps began.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static Intent extras(String... keysAndValues) {
        Intent intent = new Intent();
        // Pairs as in map: an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at position, bound and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The resource that the image view shows. */
    protected static int image(View view) {
        // Robolectric's drawable shadow records the resource id the drawable was built from, so
        // tests can compare the result with R.drawable constants.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The pull-to-refresh gesture's effect. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reflection reads SwipeRefreshLayout's private mListener field and calls its onRefresh
        // directly, so the effect runs without a touch gesture. This depends on the support
        // library keeping that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        // Returns the oldest started intent not yet taken and removes it from Robolectric's queue,
        // or returns null if none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The uuid that a tap on the row opens. */
    protected static String tapOpens(Activity activity, View row) {
        // If the click starts no activity, nextStarted returns null and the next line throws
        // NullPointerException.
        row.performClick();
        return nextStarted(activity).getStringExtra("uuid");
    }
}
