/*
 * Tests the one-to-one chat screen, which is opened with the other user's uuid as the "uuid"
 * extra. Messages go under chat/rooms/<room>/<id>, and each participant has an index entry at
 * chat/user/<uuid>/<room> carrying is_read and the two user ids. The tests check which room a send
 * goes to and who ends up unread. They also cover the avatar on the first row of each sender's
 * run, pull-to-refresh before a room exists, and the block prompt.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calrelio.sslessonstudy.ui.Chat;
import com.calrelio.sslessonstudy.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

public class ChatTest extends AppTest {

    /**
     * Writes both profiles first so the chat screen has names to show, then opens it toward OTHER.
     */
    Chat open() {
        putUser(ME, "Me", "online");
        putUser(OTHER, "Olive", "online");
        return start(Chat.class, extras("uuid", OTHER));
    }

    /**
     * Types the text, taps send, then idles so the write and the resulting list update are done
     * before asserting.
     */
    static void send(Chat chat, String message) {
        ((EditText) chat.findViewById(R.id.message)).setText(message);
        chat.findViewById(R.id.send).performClick();
        idle();
    }

    @Test
    public void firstMessageMakesTheRoomAndBothIndexEntries() {
        Chat chat = open();
        // An empty message only shows a toast. The room size of 1 after "Hi" shows that it wrote
        // nothing.
        send(chat, "");
        assertEquals("Message is empty", toast());

        send(chat, "Hi");
        // With no room yet, the first send creates one keyed sender@receiver, here "me@other".
        Map<?, ?> room = (Map<?, ?>) get("chat/rooms/me@other");
        assertEquals(1, room.size());
        Map<?, ?> message = (Map<?, ?>) room.values().iterator().next();
        assertEquals("Hi", message.get("message"));
        assertEquals(ME, message.get("sender"));
        // The timestamp is stored as a digit string; parseLong throws NumberFormatException,
        // failing the test, if it is anything else.
        Long.parseLong((String) message.get("timestamp"));
        // The sender's entry is read and the receiver's is unread, so only the receiver sees the
        // conversation as new.
        assertEquals(true, get("chat/user/me/me@other/is_read"));
        assertEquals(false, get("chat/user/other/me@other/is_read"));
        assertEquals(OTHER, get("chat/user/other/me@other/user_2"));

        View row = row((RecyclerView) chat.findViewById(R.id.recChat), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_me).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.other_user).getVisibility());
        assertEquals("Hi", text(row, R.id.message_me));
    }

    @Test
    public void openingTheirRoomMarksItReadAndRepliesThere() {
        String now = "" + System.currentTimeMillis();
        // The room already exists as "other@me" because OTHER started it. ME's entry is unread and
        // OTHER's is read.
        put("chat/user/me/other@me", map("user_1", OTHER, "user_2", ME, "timestamp", now, "is_read", false));
        put("chat/user/other/other@me", map("user_1", OTHER, "user_2", ME, "timestamp", now, "is_read", true));
        put("chat/rooms/other@me/m1", map("message", "Hello", "sender", OTHER, "timestamp", now));
        Chat chat = open();
        // Opening the chat alone flips ME's entry to read.
        assertEquals(true, get("chat/user/me/other@me/is_read"));
        View row = row((RecyclerView) chat.findViewById(R.id.recChat), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.other_user).getVisibility());
        assertEquals("Hello", text(row, R.id.message_user));

        send(chat, "Hey");
        // The reply joins the existing "other@me" room, which now holds 2 messages, rather than
        // starting a "me@other" room, and it marks OTHER's entry unread.
        assertEquals(2, ((Map<?, ?>) get("chat/rooms/other@me")).size());
        assertNull(get("chat/rooms/me@other"));
        assertEquals(false, get("chat/user/other/other@me/is_read"));
    }

    @Test
    public void afterLeavingTheirReplyStaysUnreadAndOnlyASendMarksTheirsUnread() {
        putUser(ME, "Me", "online");
        putUser(OTHER, "Olive", "online");
        ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, extras("uuid", OTHER)).setup();
        idle();
        send(chat.get(), "Hi");
        // Destroys the chat first, so the writes below land while no chat screen is open for ME.
        chat.pause().stop().destroy();
        put("chat/user/other/me@other/is_read", true);  // Olive reads it, then replies as her app does
        put("chat/rooms/me@other/reply", map("message", "Hello", "sender", OTHER, "timestamp", "1"));
        put("chat/user/me/me@other/is_read", false);
        // The closed chat screen must not overwrite OTHER's read flag after the reply arrives.
        assertEquals(true, get("chat/user/other/me@other/is_read"));

        MainActivity main = start(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.unread));
        idle();
        // ME's unread entry puts OTHER at row 0 of the inbox's unread view.
        assertEquals("Olive", text(row((RecyclerView) main.findViewById(R.id.rec_inbox), 0), R.id.name));
    }

    @Test
    @Config(qualifiers = "xxxhdpi")  // rows taller than the screen, so scrolling reuses them
    public void eachRunOfOneSendersMessagesShowsTheAvatarOnItsFirstRow() {
        put("chat/user/me/me@other", map("user_1", ME, "user_2", OTHER, "timestamp", "1", "is_read", true));
        for (int i = 0; i < 15; i++) {
            // 'a' + i gives the keys ma to mo, which sort in the same order as i. Only message 0
            // comes from ME, so the list holds two runs: row 0 alone, then rows 1 to 14.
            put("chat/rooms/me@other/m" + (char) ('a' + i), map("message", "m" + i, "sender", i == 0 ? ME : OTHER, "timestamp", "1"));
        }
        RecyclerView list = open().findViewById(R.id.recChat);
        // Scrolling from the bottom up makes the tall rows get recycled, so each bound row must
        // reset its avatar. Row 0's run shows icon_me, row 1 starts OTHER's run, and rows 2 to 14
        // hide icon_user.
        for (int i = 14; i >= 0; i--) {
            list.scrollToPosition(i);
            idle();
            View avatar = row(list, i).findViewById(i == 0 ? R.id.icon_me : R.id.icon_user);
            assertEquals("row " + i, i <= 1 ? View.VISIBLE : View.INVISIBLE, avatar.getVisibility());
        }
    }

    @Test
    public void pullingBeforeTheirRoomExistsLoadsNoOtherRoom() throws Exception {
        // A room between two other users, which must not be picked up.
        put("chat/rooms/third@fay/m1", map("message", "Psst", "sender", "third", "timestamp", "1"));
        Chat chat = open();
        pull((SwipeRefreshLayout) chat.findViewById(R.id.swipeRefresh));
        // With no room of its own, a refresh leaves the list without an adapter rather than
        // loading another room.
        assertNull(((RecyclerView) chat.findViewById(R.id.recChat)).getAdapter());
    }

    @Test
    public void aBlockEitherWayShowsThePrompt() {
        // Only ME's side of the friendship is written. Both block directions show the prompt and
        // "FRIENDS" hides it, and the status string is the assertion message so a failure names
        // its case.
        for (String status : new String[] {"BLOCK_USER", "BLOCKED_ME", "FRIENDS"}) {
            put("friendship/me/other/status", status);
            Chat chat = open();
            assertEquals(status, status.equals("FRIENDS") ? View.GONE : View.VISIBLE,
                    chat.findViewById(R.id.blockPrompt).getVisibility());
        }
    }
}
