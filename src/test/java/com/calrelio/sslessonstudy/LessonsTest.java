package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calrelio.sslessonstudy.ui.Comment;
import com.calrelio.sslessonstudy.ui.MainActivity;
import com.calrelio.sslessonstudy.util.LessonDateHelper;

import org.junit.Test;

import java.util.Calendar;

public class LessonsTest extends AppTest {

    static String saturdayRef() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7));
        return LessonDateHelper.GET_REF(day);
    }

    @Test
    public void launcherPagesThisWeeksLessonsWithVerseLinks() {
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

        View sunday = main.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.VISIBLE, sunday.findViewById(R.id.container_err).getVisibility());
        assertEquals(View.GONE, sunday.findViewById(R.id.fab).getVisibility());
    }
}
