/*
 * Tests the friends list in the main screen. Only entries under friendship/me with status
 * "FRIENDS" are listed. Each row's ic_isactive image follows the friend's live online field:
 * "online" shows R.drawable.online and a timestamp shows R.drawable.offline. Tapping a row opens
 * the profile with the friend's uuid and name.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrelio.sslessonstudy.ui.MainActivity;
import com.calrelio.sslessonstudy.ui.UsersAccount;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class FriendsTest extends AppTest {

    /**
     * The drawable resource the row's activity icon shows.
     */
    static int icon(View row) {
        return image(row.findViewById(R.id.ic_isactive));
    }

    @Test
    public void friendsListsOnlyFriendsWithLiveOnlineIconAndTapOpensProfile() {
        putUser(OTHER, "Olive", "online");
        putUser("away", "Amos", "1500000000000");
        put("friendship/me/" + OTHER, map("date", "1", "status", "FRIENDS"));
        put("friendship/me/away", map("date", "1", "status", "FRIENDS"));
        put("friendship/me/sent", map("date", "1", "status", "SENT"));
        put("friendship/me/received", map("date", "1", "status", "RECEIVED"));
        MainActivity main = start(MainActivity.class, null);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.friends));
        idle();
        RecyclerView list = main.findViewById(R.id.rec_friends);
        // The SENT and RECEIVED entries are left out. The rows follow key order, so "away" comes
        // before "other".
        assertEquals(2, list.getAdapter().getItemCount());
        View away = row(list, 0), online = row(list, 1);
        assertEquals("Amos", text(away, R.id.name));
        assertEquals("Amos Street", text(away, R.id.address));
        assertEquals(R.drawable.offline, icon(away));
        assertEquals("Olive", text(online, R.id.name));
        assertEquals(R.drawable.online, icon(online));

        online.performClick();
        Intent profile = nextStarted(main);
        assertEquals(UsersAccount.class.getName(), profile.getComponent().getClassName());
        assertEquals(OTHER, profile.getStringExtra("uuid"));
        assertEquals("Olive", profile.getStringExtra("name"));

        put("friendship/me/away", null);
        putUser("fay", "Fay", "online");
        put("friendship/me/fay", map("date", "2", "status", "FRIENDS"));  // may take Amos's old row
        // Amos's profile changes after his row was removed. The row reused for "fay" must not
        // switch back to him.
        putUser("away", "Amos", "online");  // Amos, no longer listed, comes online
        assertEquals("Fay", text(row(list, 0), R.id.name));
        assertEquals("fay", tapOpens(main, row(list, 0)));
        assertEquals("Olive", text(row(list, 1), R.id.name));
        assertEquals(OTHER, tapOpens(main, row(list, 1)));
        // A timestamp in online, with no list change, swaps the row's icon to offline.
        put("users/" + OTHER + "/online", "1500000000000");
        assertEquals(R.drawable.offline, icon(row(list, 1)));
    }
}
