package com.brivirel.emojikeypad.keyboard.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.TestSupport;
import com.brivirel.emojikeypad.keyboard.KeyboardHarness;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiCategories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static com.brivirel.emojikeypad.keyboard.KeyboardHarness.later;
import static com.brivirel.emojikeypad.keyboard.KeyboardHarness.tap;
import static com.brivirel.emojikeypad.keyboard.KeyboardHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One test per emoji-side keyboard job (K7, K10, K11, K12), driven through the bound service. */
@RunWith(RobolectricTestRunner.class)
public class EmojiJobsTest {

    private KeyboardHarness kb;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        EmojiCategories.restrictedEmojis = new HashSet<>();
        EmojiCategories.unsupportedEmojis = new HashSet<>();
    }

    @After
    public void tearDown() {
        if (kb != null) {
            kb.close();
        }
    }

    private View emojiView() {
        return kb.inputView.findViewById(R.id.emoji_view);
    }

    private void press(int id) {
        tap(emojiView().findViewById(id), 2, 2);
    }

    /** Taps the palette cell (column, row) of the page the pager shows. */
    private void tapCell(int column, int row) {
        ViewPager pager = (ViewPager) emojiView().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                int w = page.getWidth() / 6, h = page.getHeight() / 3;
                tap(page, column * w + w / 2f, row * h + h / 2f);
                return;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void k7_emojiPanelTabsCategoriesPagingRecentControlsAndState() {
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        kb.tapKey(-4);
        later(20);
        assertEquals(View.VISIBLE, emojiView().getVisibility());
        assertEquals(View.GONE, kb.inputView.findViewById(R.id.rl_regular_keyboard).getVisibility());

        press(R.id.tv_center);
        tapCell(1, 0);
        press(R.id.tv_space);
        assertEquals("\uD83E\uDD29 ", kb.text());
        View delete = emojiView().findViewById(R.id.iv_delete);
        touch(delete, MotionEvent.ACTION_DOWN, 2, 2);
        touch(delete, MotionEvent.ACTION_UP, 2, 2);
        assertEquals("\uD83E\uDD29", kb.text());

        // The top tab starts with the recent emojis.
        press(R.id.tv_left);
        tapCell(0, 0);
        assertEquals("\uD83E\uDD29\uD83E\uDD29", kb.text());

        // Categories list (12), then "Writings": text art spans two cells and gets a newline.
        press(R.id.tv_right);
        ViewPager pager = (ViewPager) emojiView().findViewById(R.id.view_pager);
        View list = pager.getChildAt(0);
        tap(withText(list, kb.service.getString(R.string.category_writings)), 5, 5);
        tapCell(3, 0);
        assertEquals("\uD83E\uDD29\uD83E\uDD29\u00af\\_(\u30c4)_/\u00af\n", kb.text());

        // Swipe to the next page: the pager and its underline indicator follow.
        assertTrue(pager.getAdapter().getCount() > 1);
        float y = 40;
        touch(pager, MotionEvent.ACTION_DOWN, 300, y);
        for (int x = 280; x >= 40; x -= 40) {
            later(10);
            touch(pager, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(pager, MotionEvent.ACTION_UP, 40, y);
        later(1000);
        // A frame drawn, as the window would: the pager's scroll ends there.
        View panel = emojiView();
        panel.draw(new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)));
        System.out.println("scroll " + pager.getScrollX() + " ind " + ReflectionHelpers.getField(panel.findViewById(R.id.progress), "currentPage") + " off " + ReflectionHelpers.getField(panel.findViewById(R.id.progress), "positionOffset"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, (int) ReflectionHelpers.getField(emojiView().findViewById(R.id.progress), "currentPage"));

        // Backspace held: one delete at 400 ms, three at 450 ms, one on release.
        touch(delete, MotionEvent.ACTION_DOWN, 2, 2);
        later(460);
        touch(delete, MotionEvent.ACTION_UP, 2, 2);
        assertEquals("\uD83E\uDD29\uD83E\uDD29\u00af\\_(\u30c4", kb.text());

        // Back to the letters, then the panel again: same category and page.
        press(R.id.tv_keyboard);
        assertEquals(View.GONE, emojiView().getVisibility());
        assertEquals(View.VISIBLE, kb.inputView.findViewById(R.id.rl_regular_keyboard).getVisibility());

        // Hidden and shown again by a new keyboard service: the panel comes back where it was.
        kb.close();
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        kb.tapKey(-4);
        later(20);
        pager = (ViewPager) emojiView().findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        tapCell(0, 0);
        assertTrue(kb.text(), kb.text().startsWith("\u3000\uff3f\uff3f\n"));
        assertTrue(kb.text(), kb.text().endsWith("\u3000\u3057\u3057\n"));
    }
}
