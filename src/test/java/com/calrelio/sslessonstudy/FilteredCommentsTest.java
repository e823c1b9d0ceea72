/*
 * Tests the moderation screen, which lists the entries under filter_comment and shows each
 * referenced comment. Approving an entry rewrites its comment as approved, with the "_yes" topic
 * suffix and the approver's uuid, then removes the queue entry. Deleting an entry removes both the
 * comment and the queue entry. The second test checks that a recycled row ends up showing the
 * entry it was last bound to.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;

import com.calrelio.sslessonstudy.ui.Filtered_Comments;

import org.junit.Test;

import java.util.Map;

public class FilteredCommentsTest extends AppTest {

    @Test
    public void approveThenDeleteQueuedComments() {
        putUser(OTHER, "Olive", "online");
        String now = "" + System.currentTimeMillis();
        put("comments/c1", map("topic", "2026-12-12", "comment", "First", "date", now, "uuid", OTHER, "approved", false));
        put("comments/c2", map("topic", "2026-12-12", "comment", "Second", "date", now, "uuid", OTHER, "approved", false));
        put("filter_comment/q1", map("comment_id", "c1"));
        put("filter_comment/q2", map("comment_id", "c2"));
        Filtered_Comments screen = start(Filtered_Comments.class, null);
        RecyclerView list = screen.findViewById(R.id.rec_filtered_comments);
        assertEquals("First", text(row(list, 0), R.id.message));
        assertEquals("Second", text(row(list, 1), R.id.message));

        // Approving appends "_yes" to the topic, which the comment screen's filter lists, records
        // ME as approve_by and drops queue entry q1.
        row(list, 0).findViewById(R.id.approved).performClick();
        idle();
        Map<?, ?> approved = (Map<?, ?>) get("comments/c1");
        assertEquals("2026-12-12_yes", approved.get("topic"));
        assertEquals(true, approved.get("approved"));
        assertEquals(ME, approved.get("approve_by"));
        assertNull(get("filter_comment/q1"));

        // the remaining entry has moved up to the first row
        assertEquals("Second", text(row(list, 0), R.id.message));
        row(list, 0).findViewById(R.id.delete).performClick();
        idle();
        assertNull(get("comments/c2"));
        // Once the last queue entry is gone the whole filter_comment node reads as null, and the
        // adapter is empty.
        assertNull(get("filter_comment"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowBoundAgainBeforeItsCommentCameShowsItsOwnEntry() {
        putUser(OTHER, "Olive", "online");
        put("comments/c1", map("topic", "2026-12-12", "comment", "First", "date", "1", "uuid", OTHER, "approved", false));
        put("filter_comment/q1", map("comment_id", "c1"));
        // q2 points at a comment id with nothing stored.
        put("filter_comment/q2", map("comment_id", "c2"));  // its comment was deleted by its author
        RecyclerView list = start(Filtered_Comments.class, null).findViewById(R.id.rec_filtered_comments);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Binds the same holder to position 0 and then to 1 before idle, so the load for c1 is
        // still pending when the holder is reused for q2.
        list.getAdapter().bindViewHolder(holder, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        idle();
        // After both loads arrive, the holder shows q2's comment id "c2", because its comment does
        // not exist, and not c1's late "First".
        assertEquals("c2", text(holder.itemView, R.id.message));
    }
}
