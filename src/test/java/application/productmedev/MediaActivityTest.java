package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import application.classlib.Media;
import application.classlib.MediaXml;
import application.helpers.PDec;
import application.helpers.Prefs;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The show of old-schema content: images rotate and swipe, a long press and the password unlock. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
    }

    /** Two images of the legacy content on file, as the old-schema sync leaves them. */
    private static void content() throws Exception {
        Context app = MyApplication.getAppCntx();
        MediaXml files = new MediaXml();
        for (String name : new String[]{"Content_a.png", "Content_b.png"}) {
            try (FileOutputStream out = app.openFileOutput(name, 0)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Media m = new Media();
            m._Name = name;
            m._Type = "Image";
            files._Files.add(m);
        }
        files.SaveXml(app, "Content_");
    }

    @Test
    public void imagesRotateAndSwipeAndThePasswordLeadsToMain() throws Exception {
        TestShop.loggedIn();
        content();
        MediaActivity show = Robolectric.buildActivity(MediaActivity.class).setup().get();
        assertEquals(show, MediaActivity.inst);
        assertEquals("Show", PDec.Mode.getMode());
        assertEquals(0, show.current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaActivity.IMAGE_TIME));
        assertEquals(1, show.current);

        View root = show.findViewById(R.id.mediaRoot);
        touch(root, MotionEvent.ACTION_DOWN, 10);
        touch(root, MotionEvent.ACTION_UP, show.Measuredwidth - 10);
        assertEquals(0, show.current);

        touch(root, MotionEvent.ACTION_DOWN, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, show.findViewById(R.id.mediaUnlockLayout).getVisibility());
        ((EditText) show.findViewById(R.id.mediaPassBox)).setText(TestShop.PASSWORD);
        show.findViewById(R.id.mediaUnlockBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Unlocked", PDec.Mode.getMode());
    }

    @Test
    public void asleepTheShowGivesWayToItsSleepLayoutUntilWoken() throws Exception {
        TestShop.loggedIn();
        content();
        Prefs.setPref(PDec.SLEEPING, true);
        ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class).setup();
        MediaActivity show = c.get();
        assertEquals(View.VISIBLE, show.findViewById(R.id.mediaSleepLayout).getVisibility());
        assertFalse(show.showing);

        Prefs.setPref(PDec.SLEEPING, false);
        c.pause().resume();
        assertEquals(View.GONE, show.findViewById(R.id.mediaSleepLayout).getVisibility());
        assertTrue(show.showing);
    }
}
