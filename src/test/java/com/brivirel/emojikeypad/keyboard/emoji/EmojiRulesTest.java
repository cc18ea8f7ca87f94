/*
 * Robolectric tests of four emoji-panel rules: how the repository packs entries into palette pages
 * of cells, how the recent-emoji store caps, orders and persists its list, how restricted emojis
 * keep entries off the pages and come back from preferences, and the underline indicator's fade
 * step. Each test starts and ends with an empty static restricted set. Palettes are built through
 * a helper that hands createPalettes a resizable copy of the entries.
 */
package com.brivirel.emojikeypad.keyboard.emoji;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.TestSupport;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.keyboard.RecentEmojiStore;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiBounds;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiCategories;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiPalette;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiRepository;
import com.brivirel.emojikeypad.keyboard.view.emoji.indicator.UnderlinePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the emoji panel rests on: palette paging and cell spans, recent emojis, restricted emojis, the indicator's fade. */
@RunWith(RobolectricTestRunner.class)
public class EmojiRulesTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // restrictedEmojis is a static field that loadEmojis fills, so a set left by one test
        // would filter the entries of the next.
        EmojiCategories.restrictedEmojis = new HashSet<>();
    }

    @After
    public void tearDown() {
        // Cleared again afterwards, so a set filled here does not reach later test classes in the
        // same JVM.
        EmojiCategories.restrictedEmojis = new HashSet<>();
    }

    private static List<EmojiPalette> palettes(String... entries) {
        // Arrays.asList gives a fixed-size view, so the entries are copied into an ArrayList that
        // supports add and remove.
        return EmojiRepository.getInstance().createPalettes(new ArrayList<>(Arrays.asList(entries)));
    }

    @Test
    public void palettesPlaceSpansInOrderAndCarryWhatDoesNotFitToTheNextPage() {
        String art6 = "\n1\n2\n3\n4\n5\n6\n", art4 = "a\nb\nc\nd", flag = "\uD83C\uDDFA\uD83C\uDDF8", wide = "abcd";
        // The 21 entries are art6, sixteen singles "sb" to "sq" ('a' + 1 is 'b'), then art4, flag,
        // wide and one emoji.
        String[] entries = new String[21];
        entries[0] = art6;
        for (int i = 1; i <= 16; i++) {
            entries[i] = "s" + (char) ('a' + i);
        }
        entries[17] = art4;
        entries[18] = flag;
        entries[19] = wide;
        entries[20] = "\uD83D\uDE00";
        List<EmojiPalette> pages = palettes(entries);
        // The page is six columns by three rows. Art6 takes 2 x 3 = 6 cells, and the twelve
        // singles sb to sm fill the other twelve. That leaves sn to sq and the last four entries
        // for page two.
        assertEquals(2, pages.size());

        List<EmojiBounds> first = pages.get(0).getEmojis();
        EmojiBounds single = first.get(1);
        // Sizes are taken from a one-cell entry, so every expected box is written in cells.
        int w = single.width, h = single.height;
        // Six lines take two columns and all three rows; singles fill the other twelve cells.
        assertEquals(13, first.size());
        // The leading and trailing newlines of art6 are not kept in its text.
        assertEquals("1\n2\n3\n4\n5\n6", first.get(0).getText());
        assertEquals("0,0 " + 2 * w + "x" + 3 * h, box(first.get(0)));
        assertTrue(first.get(0).isImage());
        assertEquals("sb", single.getText());
        assertEquals(2 * w + ",0", single.left + "," + single.top);
        assertFalse(single.isImage());
        // The thirteenth entry sits at column 5, row 2, the page's last cell.
        assertEquals(5 * w + "," + 2 * h, first.get(12).left + "," + first.get(12).top);

        // The single that found no cell leads the next page, in the list's order.
        List<EmojiBounds> second = pages.get(1).getEmojis();
        assertEquals(Arrays.asList("sn", "so", "sp", "sq", art4, flag, wide, "\uD83D\uDE00"), texts(second));
        // On page two, sn to sq fill row 0, columns 0 to 3. Art4 (four lines) then takes 2 x 2
        // cells at columns 4 and 5. The flag takes one cell at row 1, wide takes two cells after
        // it, and the emoji takes column 3.
        assertEquals(4 * w + ",0 " + 2 * w + "x" + 2 * h, box(second.get(4)));
        assertEquals("0," + h + " " + w + "x" + h, box(second.get(5)));
        assertFalse(second.get(5).isImage());
        assertEquals(w + "," + h + " " + 2 * w + "x" + h, box(second.get(6)));
        assertEquals(3 * w + "," + h + " " + w + "x" + h, box(second.get(7)));
        // A touch anywhere in a spanned cell finds its emoji.
        assertSame(second.get(4), pages.get(1).findEmojiAt(5 * w + 1, 2 * h - 1));
        assertSame(second.get(6), pages.get(1).findEmojiAt(2 * w + 1, h + 1));
    }

    private static String box(EmojiBounds emoji) {
        return emoji.left + "," + emoji.top + " " + emoji.width + "x" + emoji.height;
    }

    private static List<String> texts(List<EmojiBounds> emojis) {
        List<String> texts = new ArrayList<>();
        for (EmojiBounds emoji : emojis) {
            texts.add(emoji.getText());
        }
        return texts;
    }

    @Test
    public void recentEmojisKeepTheLatest42MostRecentFirstAndPersist() {
        // Loading first makes the store start from whatever is stored.
        RecentEmojiStore.loadRecentEmojis();
        for (int i = 0; i < 45; i++) {
            RecentEmojiStore.addRecentEmoji("e" + i);
        }
        // After 45 adds the cap keeps e44 down to e3, which is 42 entries. Re-adding e10 moves it
        // to the front without a duplicate, so e3 stays last.
        RecentEmojiStore.addRecentEmoji("e10");
        List<String> recent = RecentEmojiStore.getRecentEmojis();
        assertEquals(42, recent.size());
        assertEquals(Arrays.asList("e10", "e44", "e43"), recent.subList(0, 3));
        assertEquals("e3", recent.get(41));
        assertEquals(1, Collections.frequency(recent, "e10"));
        // Reloading gives the same list, so each add was stored.
        RecentEmojiStore.loadRecentEmojis();
        assertEquals(recent, RecentEmojiStore.getRecentEmojis());
    }

    @Test
    public void restrictedEmojisLeaveOutEveryEntryHoldingThemAndTheStoredSetHoldsAfterARestart() {
        // Loading the love category fills restrictedEmojis as a side effect.
        List<String> love = EmojiCategories.loadEmojis(R.raw.category_love);
        assertTrue(EmojiCategories.restrictedEmojis.contains("\u2764"));
        assertEquals(Arrays.asList("\uD83D\uDE00", "x"),
                texts(palettes("\uD83D\uDE00", "I \u2764 U", "\u2665", "x").get(0).getEmojis()));

        // The check's result, stored; then the next process reads it back before filtering.
        AppPreferences.getInstance().saveForbiddenEmoji(new HashSet<>(Collections.singletonList("\uD83D\uDE18")));
        // Emptying the static set stands for a new process, so the set must be read back from
        // preferences.
        EmojiCategories.restrictedEmojis = new HashSet<>();
        List<String> again = EmojiCategories.loadEmojis(R.raw.category_love);
        // Filtering happens when palettes are built, not when a category loads.
        assertEquals(love, again);
        List<String> shown = texts(EmojiRepository.getInstance().createPalettes(again).get(0).getEmojis());
        // The category fits on one page, and exactly two of its entries hold the stored emoji.
        assertEquals(love.size() - 2, shown.size());
        for (String entry : shown) {
            assertFalse(entry, entry.contains("\uD83D\uDE18"));
        }
    }

    @Test
    public void underlineIndicatorWithAFadeShorterThanOneFrameFadesInOneStep() {
        UnderlinePageIndicator indicator = new UnderlinePageIndicator(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.fadeLength, "0").build());
        // 255 spans the whole 0 to 255 alpha range, so a fade length of zero reaches full fade in
        // a single step.
        assertEquals(255, (int) ReflectionHelpers.getField(indicator, "fadeStep"));
    }
}
