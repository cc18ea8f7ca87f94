/*
 * Loads emoji entries from raw resources and derives from them two static glyph sets and a
 * frequency list of glyphs. loadEmojis first makes sure restrictedEmojis is filled, either from
 * preferences or from a built-in list, and then parses entries separated by "//" lines.
 * classifyEmojis splits every category's entries into two-char glyphs and sorts each unseen glyph
 * into restrictedEmojis or unsupportedEmojis by comparing its rendered pixels with those of a
 * fixed reference character. countGlyphs tallies glyph occurrences into glyphs, highest count
 * first. All of this state is static and is read by other classes such as EmojiRepository.
 */
package com.brivirel.emojikeypad.keyboard.model.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.keyboard.view.emoji.EmojiCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmojiCategories {

    /**
     * Glyphs whose rendering matches the reference; EmojiRepository drops every entry that
     * contains one of them.
     */
    public static Set<String> restrictedEmojis = new HashSet<>();
    /**
     * Glyphs already classified as not matching the reference, kept so that classifyList renders
     * each glyph only once.
     */
    public static Set<String> unsupportedEmojis = new HashSet<>();


    /**
     * Running tally keyed by glyph text; countGlyphs clears and rebuilds it.
     */
    private static HashMap<String, EmojiGlyph> glyphCounts = new HashMap<>();
    public static ArrayList<EmojiGlyph> glyphs = new ArrayList<>();

    /**
     * Size in pixels of the ALPHA_8 bitmaps used for the pixel comparison.
     */
    private static int GLYPH_WIDTH = 50;
    private static int GLYPH_HEIGHT = 50;


    private static void initFilter() {
        Log.d("##EmojiParser", "initFilter");
        // When hasForbiddenEmoji returns false for the current set, the built-in list replaces
        // that set and is saved.
        if (!AppPreferences.getInstance().hasForbiddenEmoji(restrictedEmojis))
            initRestrictedSet();
    }


    private static void initRestrictedSet() {
        Log.d("##EmojiParser", "initRestrictedEmojiesSet");
        // A new set object replaces the old one, so any earlier additions are dropped and holders
        // of the old reference keep its old contents.
        restrictedEmojis = new HashSet<>();

        restrictedEmojis.add("\u2665");
        restrictedEmojis.add("\u2764");
        restrictedEmojis.add("\uD83C\uDFFF");
        restrictedEmojis.add("\u25aa");
        restrictedEmojis.add("\u25fe");
        restrictedEmojis.add("\u25fc");
        restrictedEmojis.add("\u25ab");
        restrictedEmojis.add("\u2b1c");
        restrictedEmojis.add("\u25fb");
        restrictedEmojis.add("\u2b1b");
        restrictedEmojis.add("\u25fd");
        restrictedEmojis.add("\uD83C\uDFFE");
        restrictedEmojis.add("\uD83C\uDFFD");
        restrictedEmojis.add("\uD83C\uDFFC");
        restrictedEmojis.add("\uD83C\uDFFB");
        restrictedEmojis.add("\u2600");
        restrictedEmojis.add("\u2714");
        restrictedEmojis.add("\u00a9");
        restrictedEmojis.add("\u2708");
        restrictedEmojis.add("\u2744");
        restrictedEmojis.add("\u2744");
        restrictedEmojis.add("\u2b50");
        restrictedEmojis.add("\u2716");
        restrictedEmojis.add("\u2668");
        restrictedEmojis.add("\u203c");
        restrictedEmojis.add("\u260e");
        restrictedEmojis.add("\u00ae");
        restrictedEmojis.add("\u2709");
        restrictedEmojis.add("\u26aa");
        restrictedEmojis.add("\u26ab");
        restrictedEmojis.add("\u2734");
        restrictedEmojis.add("\u21a9");
        restrictedEmojis.add("\u2712");
        restrictedEmojis.add("\u2747");
        restrictedEmojis.add("\u2757");


        // Saved to preferences as soon as it is built.
        AppPreferences.getInstance().saveForbiddenEmoji(restrictedEmojis);
    }


    /**
     * Each entry is made of the lines between "//" separator lines, joined with "\n"; for example,
     * the lines A, B, //, C, // give ["A\nB", "C"]. Text after the last separator is never added,
     * and an IOException returns the entries read so far. A blank line after content leaves a
     * newline in the entry, which is why splitGlyphs and EmojiBounds strip outer newlines.
     */
    public static List<String> loadEmojis(int resId) {
        initFilter();
        List<String> emojis = new ArrayList<>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(App.getAppContext().getResources().openRawResource(resId)));

            StringBuilder entry = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.equals("//")) {
                    if (entry.length() > 0)
                        entry.append("\n");
                    entry.append(line);
                } else {
                    if (entry.length() > 0) {
                        emojis.add(entry.toString());
                        entry.setLength(0);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return emojis;
    }


    // a glyph drawn exactly like the reference character counts as not renderable
    private static boolean rendersLikeReference(String glyph) {
        // Both strings are drawn into bitmaps of the same size with the same paint, and their raw
        // alpha bytes are compared; the reference is drawn again on every call.
        Bitmap bitmap1 = renderToBitmap(glyph);
        byte[] buffer1 = toBytes(bitmap1);

        Bitmap bitmap2 = renderToBitmap("\u0978");
        byte[] buffer2 = toBytes(bitmap2);

        return Arrays.equals(buffer1, buffer2);
    }


    private static Bitmap renderToBitmap(String text) {
        Bitmap b = Bitmap.createBitmap(GLYPH_WIDTH, GLYPH_HEIGHT, Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        // Drawn with a default Paint at x 0 with the baseline halfway down, so only the part that
        // lands inside the 50x50 bitmap affects the comparison.
        c.drawText(text, 0, GLYPH_HEIGHT / 2, paint);
        return b;
    }


    private static byte[] toBytes(Bitmap bitmap) {
        // The buffer is sized by getByteCount, the amount copyPixelsToBuffer writes, so array()
        // holds exactly the pixel bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }


    /**
     * Categories are walked in order, and a glyph already classified from an earlier category is
     * skipped, so each distinct glyph is rendered once per run.
     */
    public static void classifyEmojis() {
        for (int i = 0; i < EmojiCategory.CATEGORIES.length; i++) {
            EmojiCategory category = EmojiCategory.CATEGORIES[i];
            Log.d("##EmojiParser", "category: " + category.titleResId);
            List<String> categoryEmojis = EmojiCategories.loadEmojis(category.rawResId);
            classifyList(categoryEmojis);
        }
    }


    /**
     * Only glyphs found in neither set are rendered, so the cost is one pixel comparison per new
     * glyph.
     */
    private static void classifyList(final List<String> emojiList) {
        for (String emoji : emojiList) {
            List<String> glyphs = splitGlyphs(emoji);
            for (String glyph : glyphs) {
                if (!restrictedEmojis.contains(glyph) && !unsupportedEmojis.contains(glyph))
                    if (rendersLikeReference(glyph))
                        restrictedEmojis.add(glyph);
                    else
                        unsupportedEmojis.add(glyph);
            }
        }
    }


    /**
     * Cuts the trimmed entry into consecutive two-char pieces from index 0 and keeps a piece only
     * if it does not already occur in seen, the concatenation of the kept pieces. "ABCDAB" gives
     * ["AB", "CD"]. Because the check runs on the joined string, a piece that straddles two kept
     * pieces is also dropped, so "ABCDBC" gives ["AB", "CD"] as well. Inner newlines are paired
     * like any other char.
     */
    private static ArrayList<String> splitGlyphs(String emoji) {
        emoji = emoji.replaceAll("^\n+", "").replaceAll("\n+$", "");
        ArrayList<String> glyphs = new ArrayList<>();
        String seen = "";
        try {
            for (int i = 0; i < emoji.length(); i += 2) {
                String pair = "" + emoji.charAt(i) + emoji.charAt(i + 1);
                if (!seen.contains(pair)) {
                    seen = seen + pair;
                    glyphs.add(pair);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // a trailing unpaired char is skipped
        }
        return glyphs;
    }


    /**
     * Fills glyphs with the counts from all categories, sorted highest first. glyphCounts and
     * glyphs are static, so both are cleared first and a second count starts afresh.
     */
    public static void countGlyphs() {
        glyphCounts.clear();
        glyphs.clear();
        for (int i = 0; i < EmojiCategory.CATEGORIES.length; i++) {
            EmojiCategory category = EmojiCategory.CATEGORIES[i];
            Log.d("##EmojiParser", "category: " + category.titleResId);
            List<String> categoryEmojis = EmojiCategories.loadEmojis(category.rawResId);
            countList(categoryEmojis);
        }
        // Values are copied only after every category has been counted, so each EmojiGlyph appears
        // once with its total. Collections.sort is stable, so glyphs with equal counts keep the
        // HashMap's iteration order.
        glyphs.addAll(glyphCounts.values());
        Collections.sort(glyphs);
    }


    /**
     * A glyph is counted at most once per entry because splitGlyphs drops repeats within an entry;
     * an existing EmojiGlyph is updated in place.
     */
    private static void countList(List<String> emojiList) {
        for (String emoji : emojiList) {
            List<String> glyphs = splitGlyphs(emoji);
            for (String glyph : glyphs) {
                if (glyphCounts.containsKey(glyph)) {
                    EmojiGlyph tmpGlyph = glyphCounts.get(glyph);
                    tmpGlyph.count++;
                } else
                    glyphCounts.put(glyph, new EmojiGlyph(glyph, 1));
            }
        }
    }


}
