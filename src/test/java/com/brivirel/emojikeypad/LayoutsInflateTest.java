package com.brivirel.emojikeypad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brivirel.emojikeypad.keyboard.RecentEmojiStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/**
 * Every layout of the app's own (src/main/res/layout) inflates under the app's AppCompat theme,
 * with its custom views built from XML.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // As KeyboardService.onCreate does before it inflates main_input_view (its emoji panel).
        RecentEmojiStore.loadRecentEmojis();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files != null && files.length > 0);
        for (String file : files) {
            String name = file.substring(0, file.indexOf('.'));
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // A <merge> root needs the parent it is inflated into.
                FrameLayout parent = new FrameLayout(activity);
                assertNotNull(name, inflater.inflate(id, parent, isMerge(activity, id)));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
        }
    }

    private static boolean isMerge(Activity activity, int id) throws Exception {
        XmlResourceParser parser = activity.getResources().getLayout(id);
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        return "merge".equals(parser.getName());
    }
}
