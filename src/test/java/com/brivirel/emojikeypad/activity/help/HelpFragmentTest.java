/*
 * Tests how MainActivity's help screen loads its page, using a local HTTP server on the loopback
 * address that HelpFragment.helpUrl is pointed at before each test. A test opens help from the
 * drawer, then reads back what the WebView was last given to load. The serving flag switches the
 * server between returning PAGE and a 404. One test uses it to walk the fallback from the web page
 * to the cached copy to the bundled raw resource. The other drives the WebView client's handling
 * of a mailto link, first with no mail app and then with one, and then checks what Back does.
 */
package com.brivirel.emojikeypad.activity.help;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.MainActivity;
import com.brivirel.emojikeypad.activity.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help page from the web, then from the cache, then the bundled one; the mail link.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
    /**
     * PAGE holds "%" (in "100%") and "#" (in the href), the two characters that non-base64 load
     * data would read as a URL escape or a fragment start, so the equality checks catch a page
     * that is mangled or cut short.
     */
    private static final String PAGE = "<p style=\"width:100%\">from the <a href=\"#web\">web</a></p>";
    private HttpServer server;
    /**
     * Volatile because the handler reads it on the HttpServer's own thread while the test thread
     * changes it.
     */
    private volatile boolean serving = true;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Port 0 lets the system pick a free port, which is read back below to build the URL; a
        // backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/help_en.html", exchange -> {
            byte[] page = PAGE.getBytes(StandardCharsets.UTF_8);
            if (serving) {
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            } else {
                // A length of -1 sends no body, and since no response stream is opened, close() is
                // what ends the exchange.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        // Only the path /help_en.html is given a handler, so the English page is the one these
        // tests can fetch from this prefix.
        HelpFragment.helpUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/help_";
    }

    @After
    public void tearDown() {
        server.stop(0);
        TestSupport.stop(controller);
    }

    /** Opens help from the drawer and waits for the page it shows, read as the WebView reads it. */
    private String openHelp() throws InterruptedException {
        TestSupport.click(controller.get(), R.id.tv_help);
        WebView webView = (WebView) controller.get().findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        // The wait uses real time because the server replies on its own thread; up to 500 rounds
        // of 10 ms (about 5 s), each idling the main looper so posted work runs, until a load is
        // recorded.
        for (int i = 0; i < 500 && shadow.getLastLoadData() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowWebView.LoadData page = shadow.getLastLoadData();
        // Data not in base64 is read as a URL: "%" escapes, and "#" starts a fragment.
        return "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(page.data.split("#")[0]);
    }

    @Test
    public void helpComesFromTheWebThenTheCacheThenTheBundledPage() throws Exception {
        // A null intent carries no extra, so the activity opens on its default screen and help is
        // reached through the drawer.
        controller = TestSupport.startMain(null);
        // A page with "%" and "#" is shown whole.
        assertEquals(PAGE + "\n", openHelp());

        // With the server now answering 404, the same text must still be shown, so it has to come
        // from a copy kept by the first load.
        serving = false;
        assertEquals(PAGE + "\n", openHelp());

        // Deleting the cached English file leaves only the bundled page; the delete returning true
        // also proves the first load wrote the cache there.
        File cacheDir = ReflectionHelpers.getStaticField(HelpFragment.class, "helpCacheDir");
        assertTrue(new File(cacheDir, "help_cache_en").delete());
        String bundled;
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.help_en)) {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // resource as one string.
            bundled = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Both sides are trimmed because the shown page can gain a trailing newline, as the PAGE +
        // "\n" checks above show.
        assertEquals(bundled.trim(), openHelp().trim());
    }

    @Test
    public void mailLinkOpensAnEmailChooserWhenAMailAppExists() throws Exception {
        // With the server answering 404, help still loads, from a fallback, without depending on
        // the web page.
        serving = false;
        controller = TestSupport.startMain(null);
        openHelp();
        WebView webView = (WebView) controller.get().findViewById(R.id.web_view);
        String link = "mailto:support@vendor.example";
        // With no activity resolving a mail send, the client returns false and the WebView is left
        // to handle the link itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));

        // Registers a made-up compose activity for a "message/rfc822" send, so the package manager
        // now resolves one.
        Intent mail = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        // The link now starts a chooser wrapping the send intent; that intent carries the mailto
        // address as its recipient and a subject starting with the app name.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@vendor.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(controller.get().getString(R.string.app_name)));

        // Back steps back in the page history before anything else.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/a");
        // Two history entries make going back possible, so onBackPressed calls goBack once and the
        // activity does not finish.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/b");
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(controller.get().isFinishing());
    }
}
