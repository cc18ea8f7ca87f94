/*
 * Robolectric tests drive the bound keyboard service through KeyboardHarness: the emoji panel's
 * tabs, paging, delete repeat and restored position; rate, +1 and invite promos chosen by the rate
 * counter; strip and pager ads, with an ad config served from a local HTTP server reached through
 * proxy system properties; theme rebuilds, including a theme imported from stored JSON and files;
 * and the glyph check service, using shadow Canvas and Bitmap classes that stand in for font
 * rendering. Static state that outlives a test (the emoji sets, the lacking-glyph set, the theme
 * list and selection, the proxy properties) is reset in setUp and tearDown.
 */
package com.brivirel.emojikeypad.keyboard.emoji;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.TestSupport;
import com.brivirel.emojikeypad.activity.help.AppInviteActivity;
import com.brivirel.emojikeypad.activity.help.GPlusActivity;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.ads.AdReloadManager;
import com.brivirel.emojikeypad.helpers.ads.NativeAdPool;
import com.brivirel.emojikeypad.helpers.theming.CommonTheme;
import com.brivirel.emojikeypad.helpers.theming.ImportedTheme;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.helpers.theming.representations.ColorStateRepresentation;
import com.brivirel.emojikeypad.helpers.theming.representations.LayeredShapeRepresentation;
import com.brivirel.emojikeypad.helpers.theming.representations.SimpleShapeRepresentation;
import com.brivirel.emojikeypad.keyboard.KeyboardHarness;
import com.brivirel.emojikeypad.keyboard.model.emoji.CheckEmojiIntentService;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiCategories;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiGlyph;
import com.brivirel.emojikeypad.keyboard.view.suggestions.TopStripView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
import static com.brivirel.emojikeypad.keyboard.KeyboardHarness.later;
import static com.brivirel.emojikeypad.keyboard.KeyboardHarness.tap;
import static com.brivirel.emojikeypad.keyboard.KeyboardHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emoji panel, the strip's promos and ads with the +1 button, themes, the emoji check, and the strip without suggestions, driven through the bound service. */
@RunWith(RobolectricTestRunner.class)
public class EmojiJobsTest {

    /**
     * Used for shared preferences, the files directory, and reading the activities and services
     * that were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private KeyboardHarness kb;
    /**
     * ThemeManager is static, so the theme selected before the test is reselected in tearDown.
     */
    private int themeBefore;
    /**
     * Started only by the promo test; when it is non-null, tearDown also stops it and restores the
     * proxy properties.
     */
    private HttpServer adConfig;
    /**
     * Previous values of http.proxyHost and http.proxyPort, in that order; null means the property
     * was unset.
     */
    private String[] proxy;

    @Before
    public void setUp() {
        // The restricted and unsupported sets start empty, so a glyph check from another test
        // cannot hide emojis here.
        TestSupport.resetSingletons();
        EmojiCategories.restrictedEmojis = new HashSet<>();
        EmojiCategories.unsupportedEmojis = new HashSet<>();
        themeBefore = ThemeManager.getCurrentTheme().id;
    }

    @After
    public void tearDown() {
        if (kb != null) {
            kb.close();
        }
        if (adConfig != null) {
            adConfig.stop(0);
            restore("http.proxyHost", proxy[0]);
            restore("http.proxyPort", proxy[1]);
        }
        EmojiCategories.restrictedEmojis = new HashSet<>();
        EmojiCategories.unsupportedEmojis = new HashSet<>();
        FontCanvasShadow.lacking.clear();
        // Drops every theme id outside the built-in list, such as the imported theme 120 that the
        // theme test adds.
        ThemeManager.getThemeIds().retainAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 14));
        ThemeManager.selectTheme(themeBefore, true);
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Records the keyboard's requests to hide itself. */
    @Implements(InputMethodService.class)
    public static class HideShadow extends ShadowService {
        /**
         * Static, so a test sets it to 0 just before the tap it measures.
         */
        static int hidden;

        @Implementation
        public void requestHideSelf(int flags) {
            hidden++;
        }
    }

    private View emojiView() {
        return kb.inputView.findViewById(R.id.emoji_view);
    }

    /**
     * Taps 2 px inside the control's top-left corner.
     */
    private void press(int id) {
        tap(emojiView().findViewById(id), 2, 2);
    }

    /** The page the pager shows. */
    private View shownPage() {
        // Pages sit side by side in the pager, so the shown page is the one whose left edge equals
        // the pager's horizontal scroll; the method throws if no page lines up, as happens
        // mid-scroll.
        ViewPager pager = (ViewPager) emojiView().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Taps the palette cell (column, row) of the page the pager shows. */
    private void tapCell(int column, int row) {
        View page = shownPage();
        // A palette is 6 columns by 3 rows, and the tap lands at the cell centre: on a 600 by 300
        // page, cell (1, 0) is tapped at (150, 50).
        int w = page.getWidth() / 6, h = page.getHeight() / 3;
        tap(page, column * w + w / 2f, row * h + h / 2f);
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; returns null when none
     * does.
     */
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
    public void emojiPanelTabsCategoriesPagingRecentControlsAndState() {
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        // Key code -4 opens the emoji panel, and later(20) lets posted work run before visibility
        // is checked.
        kb.tapKey(-4);
        later(20);
        assertEquals(View.VISIBLE, emojiView().getVisibility());
        assertEquals(View.GONE, kb.inputView.findViewById(R.id.rl_regular_keyboard).getVisibility());

        press(R.id.tv_center);
        tapCell(1, 0);
        // The space control types " " after the emoji, and a single down/up on delete removes
        // exactly that one character.
        press(R.id.tv_space);
        assertEquals("\uD83E\uDD29 ", kb.text());
        View delete = emojiView().findViewById(R.id.iv_delete);
        touch(delete, MotionEvent.ACTION_DOWN, 2, 2);
        touch(delete, MotionEvent.ACTION_UP, 2, 2);
        assertEquals("\uD83E\uDD29", kb.text());

        // The top tab starts with the recent emojis.
        press(R.id.tv_left);
        // The recent tab's first cell is the emoji typed just before.
        tapCell(0, 0);
        assertEquals("\uD83E\uDD29\uD83E\uDD29", kb.text());

        // Categories list (12), then "Writings": text art spans two cells and gets a newline.
        press(R.id.tv_right);
        ViewPager pager = (ViewPager) emojiView().findViewById(R.id.view_pager);
        View list = pager.getChildAt(0);
        // The Writings entry is found by its localized name, and cell (3, 0) of its first page is
        // the shrug text art.
        tap(withText(list, kb.service.getString(R.string.category_writings)), 5, 5);
        tapCell(3, 0);
        assertEquals("\uD83E\uDD29\uD83E\uDD29\u00af\\_(\u30c4)_/\u00af\n", kb.text());

        // Swipe to the next page: the pager and its underline indicator follow.
        assertTrue(pager.getAdapter().getCount() > 1);
        // Drags from x 300 to 40 in steps of 40 px, 10 ms apart, so the pager sees a fling toward
        // the next page.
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
        assertEquals(1, pager.getCurrentItem());
        // The underline indicator's private page index is read reflectively and must match the
        // pager's page.
        assertEquals(1, (int) ReflectionHelpers.getField(emojiView().findViewById(R.id.progress), "currentPage"));

        // Backspace held: one delete at 400 ms, three at 450 ms, one on release.
        touch(delete, MotionEvent.ACTION_DOWN, 2, 2);
        later(460);
        touch(delete, MotionEvent.ACTION_UP, 2, 2);
        // The 1 + 3 + 1 = 5 deletes remove "\n", the trailing macron, "/", "_" and ")" from the
        // text art.
        assertEquals("\uD83E\uDD29\uD83E\uDD29\u00af\\_(\u30c4", kb.text());

        // Back to the letters.
        press(R.id.tv_keyboard);
        assertEquals(View.GONE, emojiView().getVisibility());
        assertEquals(View.VISIBLE, kb.inputView.findViewById(R.id.rl_regular_keyboard).getVisibility());

        // Hidden and shown again by a new keyboard service: the panel comes back where it was.
        kb.close();
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        kb.tapKey(-4);
        later(20);
        // The new service reopens the panel on page 1 of Writings, whose first cell is a
        // multi-line text art.
        pager = (ViewPager) emojiView().findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        tapCell(0, 0);
        assertTrue(kb.text(), kb.text().startsWith("\u3000\uff3f\uff3f\n"));
        assertTrue(kb.text(), kb.text().endsWith("\u3000\u3057\u3057\n"));
    }

    @Test
    @Config(shadows = HideShadow.class)
    public void promosOnMilestonesRemoteIntervalsStripAdOnTimerAdClickHidesKeyboardAndEmojiPaletteAds() throws Exception {
        // The remote ad config's host, reached through a proxy on this machine.
        final AtomicInteger fetched = new AtomicInteger();
        // Port 0 takes any free port; every path answers with adinterval 6 and refreshinterval 20
        // and counts the request.
        adConfig = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        adConfig.createContext("/", exchange -> {
            fetched.incrementAndGet();
            byte[] body = "{\"adinterval\":6,\"refreshinterval\":20}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        adConfig.start();
        // The proxy properties route the JDK's plain-HTTP URL connections to this server, whatever
        // host they name.
        proxy = new String[] {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(adConfig.getAddress().getPort()));
        // What outlives a test (the reload time, the ad pool's timing): afresh, as in a new process.
        ReflectionHelpers.setStaticField(AdReloadManager.class, "instance", null);
        NativeAdPool.refillAttempts = 0;
        NativeAdPool.lastRequestTime = -1;
        AppPreferences prefs = AppPreferences.getInstance();
        // At rate counter 4 the strip shows the rate promo, whose first child opens the app's
        // market page.
        prefs.setRateAppCounter(4);
        // 40 recent emojis fill the top tab's first two palettes; its own list follows on a third.
        List<String> recent = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            recent.add(new String(Character.toChars(0x1F600 + i)));
        }
        app.getSharedPreferences("recent_emoji_prefs", Context.MODE_PRIVATE).edit()
                .putString("list", new Gson().toJson(recent)).commit();
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        // The config arrives on another thread, so this polls up to 500 times, 10 ms apart, until
        // the refresh interval becomes 20.
        for (int i = 0; i < 500 && prefs.getAdRefreshInterval() != 20; i++) {
            Thread.sleep(10);
        }
        assertEquals(6, prefs.getAdUpdateInterval());
        View strip = kb.inputView.findViewById(R.id.suggestions_view);
        ViewGroup promo = (ViewGroup) strip.findViewById(R.id.ll_container);
        tap(promo.getChildAt(0), 2, 2);
        assertEquals("market://details?id=com.brivirel.emojikeypad",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Counter 9 shows the +1 button once input restarts; tapping it starts GPlusActivity with
        // the invisible flag and marks the like as clicked.
        prefs.setRateAppCounter(9);
        kb.startInput();
        tap(promo.findViewById(R.id.plus_one_button), 2, 2);
        Intent plusOne = shadowOf(app).getNextStartedActivity();
        assertEquals(GPlusActivity.class.getName(), plusOne.getComponent().getClassName());
        assertTrue(plusOne.getBooleanExtra("com.brivirel.emojikeypad.INVISIBLE_ACTIVITY_FLAG", false));
        assertTrue(prefs.isLikeAppClicked());

        // Counter 24 shows the invite button instead.
        prefs.setRateAppCounter(24);
        kb.startInput();
        tap(promo.findViewById(R.id.invite_button), 2, 2);
        assertEquals(AppInviteActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The pool fills from the ad network; the refresh timer shows an ad across the strip.
        later(prefs.getAdRefreshInterval() * 1000L);
        View ad = ((ViewGroup) strip.findViewById(R.id.rl_ad_and_suggestion)).getChildAt(0);
        assertNotNull(ad);
        // Typing goes on and moves the ad beside the suggestions.
        kb.type("ok");
        assertEquals("ok", kb.text());
        // After typing, the ad's parent is the promo container.
        assertSame(promo, ad.getParent());
        // The counter is reset so that exactly one hide request is attributed to the ad tap.
        HideShadow.hidden = 0;
        tap(ad, 2, 2);
        assertEquals(1, HideShadow.hidden);
        // The config was fetched once for the day.
        assertEquals(1, fetched.get());

        // In the emoji panel an ad page follows every two palettes; the palettes after it keep their emojis.
        kb.tapKey(-4);
        ViewPager pager = (ViewPager) emojiView().findViewById(R.id.view_pager);
        // Two palettes of 18 cells, an ad page, and the third palette make 4 pages.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        later(20);
        TextView title = (TextView) shownPage().findViewById(R.id.tv_emoji_ad_title);
        // The ad page's title shows the configured ad text, and tapping it writes one tracking log
        // entry naming the ad network.
        assertEquals(app.getString(R.string.mopub_big_key), title.getText().toString());
        ShadowLog.clear();
        tap(title, 2, 2);
        List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("Adjust");
        assertEquals(1, tracked.size());
        assertTrue(tracked.get(0).msg, tracked.get(0).msg.contains("adNetwork=Mopub"));
        pager.setCurrentItem(3, false);
        later(20);
        tapCell(0, 0);
        // The two palettes before the ad hold 2 × 18 = 36 recents, so the first cell after the ad
        // is recent index 36; the ad page took no emoji.
        assertEquals("ok" + recent.get(36), kb.text());

        // The invite shown after the ad stays through typing.
        press(R.id.tv_keyboard);
        // Back on the letters, counter 24 and a restart bring the invite back, and typing "a"
        // leaves it in place.
        prefs.setRateAppCounter(24);
        kb.startInput();
        kb.type("a");
        assertNotNull(promo.findViewById(R.id.invite_button));
    }

    @Test
    public void withoutSuggestionsTheStripStaysHiddenAtAPromoAndTypingFillsNoSlot() {
        // A password field at the rate milestone, with no ad: no promo, the strip stays hidden.
        AppPreferences.getInstance().setRateAppCounter(4);
        NativeAdPool.getInstance().clear();
        kb = new KeyboardHarness(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, 0);
        TopStripView strip = (TopStripView) kb.inputView.findViewById(R.id.suggestions_view);
        assertEquals(View.GONE, strip.getVisibility());
        // The strip still counts three suggestion slots while it is hidden.
        assertEquals(3, strip.getVisibleSuggestionsNum());

        // The field becomes plain text and input restarts, so the strip could offer suggestions
        // but for the call that follows.
        kb.field.setInputType(TYPE_CLASS_TEXT);
        kb.startInput();
        // The strip told to show no suggestions takes none from typing ("w": two dictionary words).
        strip.setSuggestionsAllowed(false, null);
        kb.type("w");
        assertEquals("w", kb.text());
        // The first suggestion slot stays INVISIBLE instead of showing a match for "w".
        assertEquals(View.INVISIBLE, strip.findViewById(R.id.tv_suggestion_1).getVisibility());
    }

    private static int colour(View view) {
        // Expects a plain colour background; any other drawable type throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void themeChangeRebuildsInNewColoursAndImportedBackgroundComesFromFiles() throws Exception {
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        kb.tapKey(-4);
        // Theme 6 unless it is already selected, in which case theme 5, so the selection always
        // changes.
        int id = themeBefore == 6 ? 5 : 6;
        ThemeManager.selectTheme(id, false);
        // Restarting input and showing the input view rebuild the keyboard in the new theme's
        // colours.
        kb.startInput();
        kb.showCurrentInputView();
        CommonTheme theme = ThemeManager.getTheme(id);
        assertEquals(theme.keyboardBackgroundColor, colour(kb.inputView));
        assertEquals(theme.emojiBackgroundColor, colour(emojiView()));
        assertEquals(theme.suggestionsBackgroundColor, colour(kb.inputView.findViewById(R.id.suggestions_view)));
        // The rebuilt keyboard comes back with the emoji panel open, and types.
        tapCell(0, 0);
        press(R.id.tv_keyboard);
        kb.type("a");
        assertEquals("\uD83D\uDE02a", kb.text());

        SimpleShapeRepresentation shape = new SimpleShapeRepresentation(2, 0xff888888);
        LayeredShapeRepresentation layered = new LayeredShapeRepresentation(shape, shape);
        ColorStateRepresentation colours = new ColorStateRepresentation(0xff000000, 0xff111111, 0xff222222);
        ImportedTheme imported = new ImportedTheme(120, true, false, "icon_120.png", "preview_120.jpg",
                0xff102030, 0xff405060, "key_120.9.png", shape, shape, shape, 0xff000000, colours, colours,
                0xff010101, 0xff020202, 0xff030303, colours, 0xff040404, 0xff050505, 0xff060606, layered,
                layered, 0xff070707, 0xff080808, 0xff090909, 0xff0a0a0a, 0xff0b0b0b, layered, colours,
                0xff0c0c0c, 0xff0d0d0d, "bg_120.jpg", 1);
        AppPreferences prefs = AppPreferences.getInstance();
        // The satellite package, its theme id list [120] and the theme's JSON are stored first, so
        // checkImportedThemes finds theme 120.
        prefs.setSatellitesImported(new HashSet<>(Collections.singletonList("com.brivirel.emojikeypad.canada")));
        prefs.saveIntList("com.brivirel.emojikeypad.canada", new ArrayList<>(Collections.singletonList(120)));
        prefs.setSatelliteTheme(120, new Gson().toJson(imported));
        // The background only has to exist under the theme's file name; the assert compares the
        // path the bitmap was decoded from.
        File background = new File(app.getFilesDir(), "bg_120.jpg");
        Files.write(background.toPath(), new byte[] {1, 2, 3});
        ThemeManager.checkImportedThemes();
        ThemeManager.selectTheme(120, false);
        kb.startInput();
        kb.showCurrentInputView();
        Drawable loaded = kb.inputView.getBackground();
        // The imported background loads asynchronously, so this polls up to 200 rounds of a 10 ms
        // sleep plus 10 ms of looper time until a BitmapDrawable appears.
        for (int i = 0; i < 200 && !(loaded instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            later(10);
            loaded = kb.inputView.getBackground();
        }
        assertEquals(background.getPath(), shadowOf(((BitmapDrawable) loaded).getBitmap()).getCreatedFromPath());
    }

    /** The device's text rendering, as far as the glyph check sees it: a glyph the font lacks draws as the box. */
    @Implements(Canvas.class)
    public static class FontCanvasShadow extends ShadowLegacyCanvas {
        /**
         * Every glyph in this set draws as the same fixed character, so all lacking glyphs render
         * alike.
         */
        static final Set<String> lacking = new HashSet<>();

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            // What is drawn is appended to the target bitmap's description, and that description
            // becomes its pixels below.
            Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
            if (target != null) {
                ((ShadowLegacyBitmap) Shadow.extract(target)).appendDescription(lacking.contains(text) ? "\u0978" : text);
            }
        }
    }

    /** Pixels of a one-byte-per-pixel bitmap, from what was drawn on it. */
    @Implements(Bitmap.class)
    public static class FontBitmapShadow extends ShadowLegacyBitmap {
        @Implementation
        protected void copyPixelsToBuffer(Buffer dst) {
            // Only one-byte-per-pixel bitmaps are emulated; every other config keeps the default
            // copy.
            if (getConfig() != Bitmap.Config.ALPHA_8) {
                super.copyPixelsToBuffer(dst);
                return;
            }
            // The description's UTF-8 bytes fill the buffer and the rest is zeros: a description
            // "ab" copies 0x61, 0x62, 0, 0, ….
            byte[] drawn = getDescription().getBytes(StandardCharsets.UTF_8);
            ByteBuffer pixels = (ByteBuffer) dst;
            for (int i = 0; pixels.hasRemaining(); i++) {
                pixels.put(i < drawn.length ? drawn[i] : 0);
            }
        }
    }

    /**
     * Builds the service with the intent and starts it, then idles the service's own looper so the
     * intent is handled before destroy.
     */
    private void handle(Intent intent) {
        ServiceController<CheckEmojiIntentService> service =
                Robolectric.buildService(CheckEmojiIntentService.class, intent).create().startCommand(0, 1);
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        service.destroy();
    }

    @Test
    @Config(shadows = {FontCanvasShadow.class, FontBitmapShadow.class})
    public void checkClassifiesGlyphsOnceForThePanelAndCountEmojiCounts() {
        // One glyph is marked as lacking before the keyboard starts, and starting the keyboard
        // starts the check service with CHECK_FORBIDDEN.
        FontCanvasShadow.lacking.add("\uD83E\uDD73");
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckEmojiIntentService.class.getName(), check.getComponent().getClassName());
        assertEquals("CHECK_FORBIDDEN", check.getAction());
        handle(check);
        // After the check runs, the stored check state is 2.
        assertEquals(2, AppPreferences.getInstance().getEmojiCheckState());
        // The "New" tab leaves out the glyph the font lacks, and what holds it.
        kb.tapKey(-4);
        press(R.id.tv_center);
        // The New tab's first cell now types a different emoji, because the lacking glyph is left
        // out.
        tapCell(0, 0);
        assertEquals("\uD83E\uDD29", kb.text());

        // The next start of the keyboard process: the check does not run again, its result holds.
        kb.close();
        FontCanvasShadow.lacking.clear();
        EmojiCategories.restrictedEmojis = new HashSet<>();
        EmojiCategories.unsupportedEmojis = new HashSet<>();
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        // The sets cleared above stay empty after handling the started service, yet the first New
        // cell is still the same emoji as before.
        handle(shadowOf(app).getNextStartedService());
        assertTrue(EmojiCategories.unsupportedEmojis.isEmpty());
        kb.tapKey(-4);
        tapCell(0, 0);
        assertEquals("\uD83E\uDD29", kb.text());

        // A fresh count map and an empty glyph list make COUNT_EMOJI count from zero.
        ReflectionHelpers.setStaticField(EmojiCategories.class, "glyphCounts", new HashMap<String, EmojiGlyph>());
        EmojiCategories.glyphs.clear();
        handle(new Intent(app, CheckEmojiIntentService.class).setAction("COUNT_EMOJI"));
        // Counted over the twelve categories, most frequent first.
        EmojiGlyph top = EmojiCategories.glyphs.get(0);
        // The most frequent glyph comes first with a count of 3, and the last in the list has a
        // count of 1, so the list is sorted by descending count.
        assertEquals("\uD83C\uDF89 3", top.glyph + " " + top.count);
        assertEquals(1, EmojiCategories.glyphs.get(EmojiCategories.glyphs.size() - 1).count);
    }
}
