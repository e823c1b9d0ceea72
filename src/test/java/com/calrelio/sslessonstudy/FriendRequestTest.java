/*
 * Tests the friend-requests list in the main screen. Friendships are stored in both directions
 * under friendship/<uuid>/<uuid> with a status and date. The list shows only entries where ME's
 * status is "RECEIVED". Accept sets both directions to "FRIENDS", decline deletes both, and each
 * asks for confirmation in a dialog that confirm answers.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrelio.sslessonstudy.ui.MainActivity;
import com.calrelio.sslessonstudy.ui.UsersAccount;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class FriendRequestTest extends AppTest {

    /**
     * Presses the positive button of the latest dialog, which is the accept or decline
     * confirmation.
     */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void requestsListsReceivedAcceptMakesBothFriendsDeclineRemovesBothRowsKeepTheirUser() {
        putUser(OTHER, "Olive", "online");
        putUser("third", "Tom", "online");
        // Each request is written on both sides, as "RECEIVED" for ME and "SENT" for the sender.
        // The "friend" and "sent" entries must not be listed, which leaves 2 rows.
        put("friendship/me/" + OTHER, map("date", "1", "status", "RECEIVED"));
        put("friendship/" + OTHER + "/me", map("date", "1", "status", "SENT"));
        put("friendship/me/third", map("date", "1", "status", "RECEIVED"));
        put("friendship/third/me", map("date", "1", "status", "SENT"));
        put("friendship/me/friend", map("date", "1", "status", "FRIENDS"));
        put("friendship/me/sent", map("date", "1", "status", "SENT"));
        MainActivity main = start(MainActivity.class, null);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.friend_requests));
        idle();
        RecyclerView list = main.findViewById(R.id.rec_friendrequest);
        assertEquals(2, list.getAdapter().getItemCount());
        View olive = row(list, 0);
        assertEquals("Olive", text(olive, R.id.name));
        olive.performClick();
        Intent profile = nextStarted(main);
        assertEquals(UsersAccount.class.getName(), profile.getComponent().getClassName());
        assertEquals(OTHER, profile.getStringExtra("uuid"));

        olive.findViewById(R.id.acceptrequest).performClick();
        confirm();
        assertEquals("FRIENDS", get("friendship/me/" + OTHER + "/status"));
        assertEquals("FRIENDS", get("friendship/" + OTHER + "/me/status"));
        // After accept, the accepted user leaves the list, leaving 1 row.
        assertEquals(1, list.getAdapter().getItemCount());

        putUser("fay", "Fay", "online");
        put("friendship/me/fay", map("date", "2", "status", "RECEIVED"));  // may take Olive's old row
        // Rewrites the accepted user's profile after their row is gone. The row reused by "fay"
        // must keep showing Fay and open "fay".
        putUser(OTHER, "Olive", "1");  // Olive, no longer listed, goes offline
        // Rows sort by key, so "fay" comes before "third".
        assertEquals("Fay", text(row(list, 0), R.id.name));
        assertEquals("fay", tapOpens(main, row(list, 0)));
        View tom = row(list, 1);
        assertEquals("Tom", text(tom, R.id.name));
        assertEquals("third", tapOpens(main, tom));
        tom.findViewById(R.id.declinerequest).performClick();
        confirm();
        // Decline deletes both directions, not only ME's.
        assertNull(get("friendship/me/third"));
        assertNull(get("friendship/third/me"));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
