/*
 * Tests the inbox and unread views of the main screen, which list ME's entries under chat/user/me.
 * The other party is whichever of user_1 and user_2 is not ME. Unread names use colorPrimary and
 * read names use the plain text colour. Tapping a row opens the chat with that user's uuid. The
 * tests also check that the unread view follows is_read live, and that leaving the inbox while
 * loads are pending does no harm.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrelio.sslessonstudy.ui.Chat;
import com.calrelio.sslessonstudy.ui.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class InboxTest extends AppTest {

    @Test
    public void inboxListsEveryConversationUnreadListsOnlyUnreadAndTapOpensChat() {
        putUser(OTHER, "Olive", "online");
        putUser("third", "Tom", "online");
        // Two rooms: ME started "me@other", so the other party is user_2; "third" started
        // "third@me", so the other party is user_1.
        put("chat/user/me/me@other", map("user_1", ME, "user_2", OTHER, "timestamp", "1", "is_read", true));
        put("chat/user/me/third@me", map("user_1", "third", "user_2", ME, "timestamp", "2", "is_read", false));
        MainActivity main = start(MainActivity.class, null);
        // getColor(int) resolves the colour ids here, with the activity's theme not taking part.
        int primary = main.getResources().getColor(R.color.colorPrimary);
        int plain = main.getResources().getColor(R.color.text);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.inbox));
        idle();
        RecyclerView list = main.findViewById(R.id.rec_inbox);
        assertEquals(2, list.getAdapter().getItemCount());
        View read = row(list, 0), unread = row(list, 1);
        assertEquals("Olive", text(read, R.id.name));
        assertEquals(plain, ((TextView) read.findViewById(R.id.name)).getCurrentTextColor());
        assertEquals("Tom", text(unread, R.id.name));
        assertEquals(primary, ((TextView) unread.findViewById(R.id.name)).getCurrentTextColor());
        read.performClick();
        Intent chat = nextStarted(main);
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(OTHER, chat.getStringExtra("uuid"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.unread));
        idle();
        list = main.findViewById(R.id.rec_inbox);
        // Only the is_read false entry is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        unread = row(list, 0);
        assertEquals("Tom", text(unread, R.id.name));
        assertEquals(primary, ((TextView) unread.findViewById(R.id.name)).getCurrentTextColor());
        assertEquals("third", tapOpens(main, unread));

        put("chat/user/me/third@me/is_read", true);
        // Marking the entry read drops it from the unread view at once.
        assertEquals(0, list.getAdapter().getItemCount());
        putUser("fay", "Fay", "online");
        put("chat/user/me/fay@me", map("user_1", "fay", "user_2", ME, "timestamp", "3", "is_read", false));
        // Tom's profile changes after his row is gone. The reused row must keep showing Fay.
        putUser("third", "Tom", "1");  // Tom, no longer listed, goes offline
        assertEquals("Fay", text(row(list, 0), R.id.name));
        assertEquals("fay", tapOpens(main, row(list, 0)));
    }

    @Test
    public void leavingTheInboxBeforeItsRowsLoadIsQuiet() {
        putUser(OTHER, "Olive", "online");
        put("chat/user/me/me@other", map("user_1", ME, "user_2", OTHER, "timestamp", "1", "is_read", false));
        MainActivity main = start(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.inbox));
        idle();
        RecyclerView list = main.findViewById(R.id.rec_inbox);
        // Rebinding row 0 starts another load of the other user that is still pending when the
        // view changes.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);  // asks for Olive again
        main.onOptionsItemSelected(new RoboMenuItem(R.id.unread));
        // Runs the fragment switch now, so the pending load finishes after the inbox fragment has
        // been replaced.
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertEquals("Olive", text(row((RecyclerView) main.findViewById(R.id.rec_inbox), 0), R.id.name));
    }
}
