/*
 * A runnable start rather than a check: it seeds the in-memory auth and database with a signed-in
 * reader and a lesson keyed by this week's Saturday ref, runs MainActivity through setup, and
 * draws the laid-out window into a bitmap saved as PNG. NATIVE graphics mode makes Robolectric
 * paint real pixels.
 */
package com.calrelio.sslessonstudy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calrelio.sslessonstudy.model.Model_lesson;
import com.calrelio.sslessonstudy.model.User;
import com.calrelio.sslessonstudy.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the launcher with a signed-in user and this week's first
 * lesson, and writes a screenshot of its window to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        FirebaseAuth.getInstance().signIn("reader");
        User reader = new User();
        reader.setName("Ruth");
        reader.setEmail("ruth@example.org");
        reader.setOnline("online");
        // The users node is keyed by the same uid that signIn made current.
        db.child("users").child("reader").setValue(reader);
        Model_lesson lesson = new Model_lesson();
        lesson.setTitle("The Lamb of God");
        lesson.setContent("<p>Read Rev. 1:7 and Rev. 14:4, 5 this afternoon.</p>");
        lesson.setVerses_json("[Rev. 1:7]@Rev/1:7;[Rev. 14:4, 5]@Rev/14:4");
        db.child("lesson").child(LessonsTest.saturdayRef()).setValue(lesson);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The database posts its callbacks to the main looper, so it is idled before drawing.
        idle();
        View window = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the launcher: " + png.getAbsolutePath());
    }
}
