/*
 * Tests the comment screen for one topic, which is opened with the "comment_ref" and "title"
 * extras. Comments are written under comments/<id> with a topic, text, date, author uuid and
 * approved flag. The screen lists only comments whose topic is REF with the suffix "_yes". A new
 * comment is stored unapproved and queued under filter_comment. Reports are written to
 * reports/reported_comments, and the tests check how rows follow changes made elsewhere.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrelio.sslessonstudy.ui.Comment;
import com.calrelio.sslessonstudy.ui.MyAccount;
import com.calrelio.sslessonstudy.ui.UsersAccount;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Map;

public class CommentTest extends AppTest {
    /**
     * The topic key the screen is opened with. Approved comments carry it with the "_yes" suffix.
     */
    static final String REF = "2026-12-12";
    /**
     * Captured once per test instance, so every comment written by open has the same date.
     */
    final String now = "" + System.currentTimeMillis();

    /**
     * Takes comments as groups of four: id, topic, text, author uuid. approved is true exactly
     * when the topic ends in "_yes", so passing REF gives a pending comment and REF + "_yes" an
     * approved one.
     */
    Comment open(String... comments) {  // id, topic, text, uuid, ...
        putUser(ME, "Me", "online");
        putUser(OTHER, "Olive", "online");
        for (int i = 0; i < comments.length; i += 4) {
            put("comments/" + comments[i], map("topic", comments[i + 1], "comment", comments[i + 2], "date", now,
                    "uuid", comments[i + 3], "approved", comments[i + 1].endsWith("_yes")));
        }
        return start(Comment.class, extras("comment_ref", REF, "title", "The Lamb"));
    }

    @Test
    public void aCommentWhoseAuthorIsGoneStillShows() {
        // No user record exists for "gone", yet the comment text still renders.
        Comment c = open("c1", REF + "_yes", "Amen", "gone");
        assertEquals("Amen", text(row((RecyclerView) c.findViewById(R.id.recComment), 0), R.id.comment));
    }

    @Test
    public void showsApprovedCommentsAndQueuesANewOne() {
        Comment c = open("c1", REF + "_yes", "Amen", OTHER, "c2", REF, "Pending", OTHER, "c3", REF + "_yes", "Mine", ME);
        assertEquals("The Lamb", c.getSupportActionBar().getTitle());
        RecyclerView list = c.findViewById(R.id.recComment);
        // The pending c2 is left out, so only c1 and c3 appear, in key order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Amen", text(row(list, 0), R.id.comment));
        assertEquals("Olive", text(row(list, 0), R.id.username));
        assertEquals("Mine", text(row(list, 1), R.id.comment));

        // Tapping another user's icon opens their profile with their uuid. Tapping ME's own icon
        // opens MyAccount.
        row(list, 0).findViewById(R.id.icon).performClick();
        Intent other = nextStarted(c);
        assertEquals(UsersAccount.class.getName(), other.getComponent().getClassName());
        assertEquals(OTHER, other.getStringExtra("uuid"));
        row(list, 1).findViewById(R.id.icon).performClick();
        assertEquals(MyAccount.class.getName(), nextStarted(c).getComponent().getClassName());

        c.findViewById(R.id.send).performClick();
        assertEquals("Please write a comment", toast());
        // Searching from the send button's parent keeps findViewById from returning a row's
        // R.id.comment view.
        View input = (View) c.findViewById(R.id.send).getParent();  // the rows have R.id.comment too
        ((EditText) input.findViewById(R.id.comment)).setText("Hallelujah");
        c.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Comment under review", toast());
        // The queue entry holds only comment_id, which is followed to the stored comment below.
        Map<?, ?> queue = (Map<?, ?>) get("filter_comment");
        assertEquals(1, queue.size());
        String id = (String) ((Map<?, ?>) queue.values().iterator().next()).get("comment_id");
        Map<?, ?> posted = (Map<?, ?>) get("comments/" + id);
        assertEquals("Hallelujah", posted.get("comment"));
        assertEquals(REF, posted.get("topic"));
        assertEquals(false, posted.get("approved"));
        assertEquals(ME, posted.get("uuid"));
        // The new comment is unapproved, so the visible count stays at 2.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void reportNeedsAReasonAndIsTakenOnce() {
        Comment c = open("c0", REF + "_yes", "Earlier", OTHER, "c1", REF + "_yes", "Amen", OTHER);
        RecyclerView list = c.findViewById(R.id.recComment);
        assertEquals("Amen", text(row(list, 1), R.id.comment));
        // Deleting c0 outside the screen shifts "Amen" from row 1 to row 0, so the reports below
        // target c1.
        put("comments/c0", null);  // removed elsewhere: "Amen" moves up to the first row
        assertEquals("Amen", text(row(list, 0), R.id.comment));

        MaterialDialog dialog = report(list);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Nothing to report", toast());
        // With no reason picked, the positive button only shows a toast and writes nothing under
        // reports.
        assertNull(get("reports"));

        dialog = report(list);
        dialog.getCustomView().findViewById(R.id.abusive).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The report key joins the comment id and the reporter, here "c1_me", so one user can hold
        // one report per comment.
        Map<?, ?> report = (Map<?, ?>) get("reports/reported_comments/c1_" + ME);
        assertEquals("Abusive", report.get("reason"));
        assertEquals(OTHER, report.get("user_uuid"));
        assertEquals(ME, report.get("reported_by"));

        // A second report of the same comment is refused with a toast before any dialog matters.
        report(list);
        assertEquals("You already reported this comment", toast());

        put("comments/c2", map("topic", REF + "_yes", "comment", "Mine", "date", now, "uuid", ME, "approved", true));
        // Changes the profile of the author of the removed c0. Rows that now show other comments
        // must not pick up that change.
        put("users/" + OTHER + "/online", "1");  // the author of the removed "Earlier" changes
        assertEquals("Amen", text(row(list, 0), R.id.comment));
        assertEquals("Mine", text(row(list, 1), R.id.comment));
        // ME's own comment offers delete in its long-press menu.
        row(list, 1).performLongClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete));
    }

    /** Long press the first row and pick "report" from its menu; the dialog it opens. */
    static MaterialDialog report(RecyclerView list) {
        // The report item is fired through Robolectric's popup shadow rather than by tapping the
        // shown menu.
        row(list, 0).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.report, 0);
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
