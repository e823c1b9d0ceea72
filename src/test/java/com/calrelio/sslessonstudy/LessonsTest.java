/*
 * Robolectric tests of the lesson screens: a lesson is seeded in the in-memory database under a
 * day ref, MainActivity is started, and the tests read its views and the intents and dialogs it
 * starts. The first test walks this week's pager from Saturday's page to its verse link and
 * comment button. The second drives the jump-to-date menu through a DatePickerDialog and follows
 * the chosen day's page, which Start also keys by saturdayRef.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calrelio.sslessonstudy.ui.Comment;
import com.calrelio.sslessonstudy.ui.MainActivity;
import com.calrelio.sslessonstudy.util.LessonDateHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class LessonsTest extends AppTest {

    static String saturdayRef() {
        Calendar day = Calendar.getInstance();
        // Steps back to the latest Saturday, today included: on a Wednesday (DAY_OF_WEEK 4) the
        // shift is (4 - 7 + 7) % 7 = 4 days, on a Sunday (1) it is 1 day, and on a Saturday (7) it
        // is 0.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7));
        return LessonDateHelper.GET_REF(day);
    }

    @Test
    public void launcherPagesThisWeeksLessonsWithVerseLinks() {
        // verses_json pairs the label in brackets with a target after '@'; the Bible intent below
        // must carry that target, not the label.
        put("lesson/" + saturdayRef(), map("title", "The Lamb", "content", "<p>Read Rev. 1:7 today.</p>",
                "verses_json", "[Rev. 1:7]@Rev/1:7"));
        MainActivity main = start(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("Sat", pager.getAdapter().getPageTitle(0));
        assertEquals("Fri", pager.getAdapter().getPageTitle(6));

        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("The Lamb", text(page, R.id.title));
        assertEquals("Sabbath Afternoon", text(page, R.id.date));
        TextView txt = page.findViewById(R.id.txt);
        ClickableSpan[] links = ((Spanned) txt.getText()).getSpans(0, txt.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(txt);
        Intent bible = nextStarted(main);
        assertEquals("yuku.alkitab.action.SHOW_VERSES_DIALOG", bible.getAction());
        assertEquals("Rev/1:7", bible.getStringExtra("target"));

        page.findViewById(R.id.fab).performClick();
        Intent comments = nextStarted(main);
        assertEquals(Comment.class.getName(), comments.getComponent().getClassName());
        assertEquals(saturdayRef(), comments.getStringExtra("comment_ref"));

        // Fragment 1 is Sunday, which has no stored lesson, so it shows the error container and
        // hides the comment button.
        View sunday = main.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.VISIBLE, sunday.findViewById(R.id.container_err).getVisibility());
        assertEquals(View.GONE, sunday.findViewById(R.id.fab).getVisibility());
    }

    /**
     * Sets the latest picker to a day of December 2026, confirms it, and idles the main looper so
     * the database callbacks land before the fragment in fragment_container is read.
     */
    static View jumpTo(MainActivity main, int dayOfMonth) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, dayOfMonth);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void jumpToDateShowsThatDayOrThePickerAgain() {
        put("lesson/2026-12-19", map("title", "Jumped", "content", "<p>Text</p>", "verses_json", "[Rev. 1:7]@Rev/1:7"));
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.jump_to_date);

        // December 20, 2026 is a Sunday with no lesson; its button opens a fresh date picker
        // rather than showing the first one again.
        View sunday = jumpTo(main, 20);
        assertEquals(View.VISIBLE, sunday.findViewById(R.id.container_err).getVisibility());
        Object firstPicker = ShadowDialog.getLatestDialog();
        sunday.findViewById(R.id.fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog() != firstPicker);

        View saturday = jumpTo(main, 19);
        assertEquals("Jumped", text(saturday, R.id.title));
        assertEquals("Sabbath Afternoon", text(saturday, R.id.date));
        saturday.findViewById(R.id.fab).performClick();
        // On a jumped-to day the button asks first: item 1 of the choice dialog opens comments for
        // that day's ref.
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("View Comments", choice.getItems().get(1));
        row(choice.getRecyclerView(), 1).performClick();
        assertEquals("2026-12-19", nextStarted(main).getStringExtra("comment_ref"));

        // The page already shown must pick up a later edit to its own lesson's title, even with
        // another day's lesson written just before.
        put("lesson/2026-12-20", map("title", "Late", "content", "<p>Text</p>", "verses_json", "[Rev. 1:7]@Rev/1:7"));
        put("lesson/2026-12-19/title", "Edited");
        assertEquals("Edited", text(saturday, R.id.title));
    }
}
