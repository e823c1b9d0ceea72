/*
 * Robolectric tests of the UsersAccount profile screen, opened with uuid and name extras. Data is
 * written to the in-memory database and GeoFire, then the tests read the views, the intents
 * started and the latest dialog. They check the shown details and counts, last seen and distance,
 * the friendship button as it moves through the mirrored friendship/<a>/<b> entries, and the
 * report and block menu items. Dialog steps press the positive button and then idle, so posted
 * callbacks run before the next assertion.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrelio.sslessonstudy.fragment.Frag_usermap;
import com.calrelio.sslessonstudy.ui.Chat;
import com.calrelio.sslessonstudy.ui.UsersAccount;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class UsersAccountTest extends AppTest {

    static UsersAccount profile(String uuid, String name) {
        return start(UsersAccount.class, extras("uuid", uuid, "name", name));
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click because the database's completion and listener callbacks are posted to
     * the main looper.
     */
    static void positive() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    static int activeIcon(UsersAccount account) {
        return image(account.findViewById(R.id.ic_isactive));
    }

    static String button(UsersAccount account) {
        return text(account.getWindow().getDecorView(), R.id.btnfriendship);
    }

    @Test
    public void profileShowsDetailsCountsLastSeenDistanceMapAndFabOpensChat() {
        // Only OTHER's two comments count, not c3, and only the FRIENDS entry counts as a friend,
        // giving 2 Comments and 1 Friends.
        putUser(OTHER, "Olive", "online");
        put("comments/c1", map("uuid", OTHER));
        put("comments/c2", map("uuid", OTHER));
        put("comments/c3", map("uuid", ME));
        put("friendship/" + OTHER + "/a", map("status", "FRIENDS"));
        put("friendship/" + OTHER + "/b", map("status", "SENT"));
        GeoFire geo = new GeoFire(db.child("location"));
        // The two points differ by 0.08 degrees of latitude on one longitude, about 0.08 times
        // 111.2, or 8.9 km; the pattern allows either decimal separator, since the locale decides
        // it.
        geo.setLocation(ME, new GeoLocation(52.52, 13.40), (key, error) -> { });
        geo.setLocation(OTHER, new GeoLocation(52.60, 13.40), (key, error) -> { });
        idle();

        UsersAccount account = profile(OTHER, "Olive");
        View v = account.getWindow().getDecorView();
        assertEquals("Olive", text(v, R.id.name));
        // The email is shown with its start masked by asterisks.
        assertEquals("***ve@example.org", text(v, R.id.email));
        assertEquals("30 Years Old", text(v, R.id.age));
        assertEquals("Female", text(v, R.id.gender));
        assertEquals("Olive Street", text(v, R.id.address));
        assertEquals("Active Now", text(v, R.id.isactive));
        assertEquals(R.drawable.online, activeIcon(account));
        assertEquals("2 Comments", text(v, R.id.num_comments));
        assertEquals("1 Friends", text(v, R.id.num_friends));
        assertTrue(text(v, R.id.distance), text(v, R.id.distance).matches("8[.,]\\d\\d Km"));
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.container_map) instanceof Frag_usermap);

        // A millisecond time written into online replaces the active state: 3 hours and a minute
        // ago reads as 3 hours ago, with the offline icon.
        put("users/" + OTHER + "/online", String.valueOf(System.currentTimeMillis() - 3 * 3600_000L - 60_000));
        assertEquals("3 hours ago", text(v, R.id.isactive));
        assertEquals(R.drawable.offline, activeIcon(account));

        account.findViewById(R.id.fab).performClick();
        Intent chat = nextStarted(account);
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(OTHER, chat.getStringExtra("uuid"));
    }

    @Test
    public void addFriendSendsRequestAcceptMakesFriendsAndNotifiesUnfriendCounts() {
        UsersAccount account = profile(OTHER, "Olive");
        assertEquals("0 Friends", text(account.getWindow().getDecorView(), R.id.num_friends));
        // Adding writes both sides at once: SENT under my node, RECEIVED under theirs, each with a
        // String date.
        account.findViewById(R.id.btnfriendship).performClick();
        idle();
        Map<?, ?> mine = (Map<?, ?>) get("friendship/me/" + OTHER);
        Map<?, ?> theirs = (Map<?, ?>) get("friendship/" + OTHER + "/me");
        assertEquals("SENT", mine.get("status"));
        assertTrue(mine.get("date") instanceof String);
        assertEquals("RECEIVED", theirs.get("status"));
        assertTrue(theirs.get("date") instanceof String);
        assertEquals("CANCEL FRIEND REQUEST", button(account));
        // Removing my side alone is enough to turn the button back to ADD FRIEND.
        put("friendship/me/" + OTHER, null);  // Olive declines
        assertEquals("ADD FRIEND", button(account));
        account.findViewById(R.id.btnfriendship).performClick();
        idle();

        put("friendship/me/third", map("date", "1", "status", "RECEIVED"));
        put("friendship/third/me", map("date", "1", "status", "SENT"));
        account = profile("third", "Tom");
        assertEquals("ACCEPT FRIEND REQUEST", button(account));
        account.findViewById(R.id.btnfriendship).performClick();
        idle();
        assertEquals("FRIENDS", get("friendship/me/third/status"));
        assertEquals("FRIENDS", get("friendship/third/me/status"));
        // Accepting pushes exactly one notification under the other user's node, unread and naming
        // me as its sender.
        Map<?, ?> notes = (Map<?, ?>) get("notification/third");
        assertEquals(1, notes.size());
        Map<?, ?> note = (Map<?, ?>) notes.values().iterator().next();
        assertEquals("FRIEND_REQUEST_ACCEPTED", note.get("type"));
        assertEquals(ME, note.get("uuid"));
        assertEquals(false, note.get("is_read"));
        assertTrue(note.get("message") instanceof String && note.get("timestamp") instanceof String);
        assertEquals("UNFRIEND", button(account));
        assertEquals("1 Friends", text(account.getWindow().getDecorView(), R.id.num_friends));
        // Unfriending asks for confirmation first; the positive button removes their side, and the
        // count falls back to zero.
        account.findViewById(R.id.btnfriendship).performClick();
        positive();
        assertNull(get("friendship/third/me"));
        assertEquals("0 Friends", text(account.getWindow().getDecorView(), R.id.num_friends));
    }

    @Test
    public void leavingBeforeTheLocationsComeAndABlockAfterShowNothing() {
        GeoFire geo = new GeoFire(db.child("location"));
        geo.setLocation(ME, new GeoLocation(52.52, 13.40), (key, error) -> { });
        geo.setLocation(OTHER, new GeoLocation(52.60, 13.40), (key, error) -> { });
        idle();
        // No idle runs between resume and stop, so the location reads posted to the looper come
        // due only after the screen has left.
        ActivityController<UsersAccount> account = Robolectric.buildActivity(UsersAccount.class, extras("uuid", OTHER, "name", "Olive"))
                .create().start().resume();
        account.pause().stop();  // left before both locations came
        idle();
        account.destroy();
        // A block written after destroy must show no dialog, so a closed screen must not react to
        // later friendship changes.
        put("friendship/me/other/status", "BLOCK_USER");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reportNeedsReasonAndOnceThenBlockWritesBothSidesAndEitherWayShowsOps() {
        UsersAccount account = profile(OTHER, "Olive");
        account.onOptionsItemSelected(new RoboMenuItem(R.id.report));
        idle();
        // Confirming with an empty reason only shows a toast and writes no report.
        positive();
        assertEquals("Please enter reason for reporting", toast());
        assertNull(get("reports/reported_user/other_me"));

        account.onOptionsItemSelected(new RoboMenuItem(R.id.report));
        idle();
        ((EditText) dialog().getCustomView().findViewById(R.id.reason)).setText("spam");
        positive();
        // The report is stored under a key joining the reported uuid and the reporter's, and a
        // second report of the same user is refused with a toast.
        Map<?, ?> report = (Map<?, ?>) get("reports/reported_user/other_me");
        assertEquals("spam", report.get("reason"));
        assertEquals(OTHER, report.get("user_uuid"));
        assertEquals(ME, report.get("reported_by"));
        account.onOptionsItemSelected(new RoboMenuItem(R.id.report));
        idle();
        assertEquals("You already reported this user", toast());

        account.onOptionsItemSelected(new RoboMenuItem(R.id.block_user));
        positive();
        // After blocking, my entry holds BLOCKED_ME and theirs holds BLOCK_USER, and confirming
        // the Ops! dialog finishes the screen.
        assertEquals("BLOCKED_ME", get("friendship/me/other/status"));
        assertEquals("BLOCK_USER", get("friendship/other/me/status"));
        assertEquals("Ops!", dialog().getTitleView().getText().toString());
        assertEquals("You've blocked this user.", dialog().getContentView().getText().toString());
        positive();
        assertTrue(account.isFinishing());

        // BLOCK_USER under my own node makes the profile open with the blocked-by-the-user dialog
        // instead.
        put("friendship/me/third/status", "BLOCK_USER");
        profile("third", "Tom");
        assertEquals("You've been blocked by the user.", dialog().getContentView().getText().toString());
    }
}
