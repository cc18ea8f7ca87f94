/*
 * Runs the app messages library end to end under Robolectric against a local CampaignsServer,
 * which serves a campaigns JSON file and records the requests the library sends. Each test writes
 * its campaigns with serve, then starts MainActivity or a plain activity so the library loads and
 * picks a campaign. shown then waits for the intent that starts the message activity, open builds
 * that activity from it, and press drives its dialog. Reports are checked by awaiting recorded
 * requests by name. The server address goes through a system property, which stop clears after
 * each test along with the server.
 */
package com.brivirel.appmessages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.emojikeypad.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import campaigns.CampaignsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The App's own start loads the campaigns from the server stand-in, the message is
 * shown over MainActivity, and the reports reach the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesJobsTest {
    /**
     * A fresh folder for each test holds the campaigns file and any image the server hands out.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null if a test fails before serve runs, which stop checks for.
     */
    private CampaignsServer server;

    @After
    public void stop() {
        // Cleared so that a later test does not pick up this test's stopped server.
        System.clearProperty("appmessages.server");
        if (server != null) server.stop();
    }

    /** Starts the stand-in with these campaigns (JSON with ' for ") and points the library at it. */
    private void serve(String campaigns, String more) throws Exception {
        File file = folder.newFile("campaigns.json");
        // more is placed inside the outer object after the campaigns array, so it must start with
        // a comma when it is not empty; for example, more "" gives just {'campaigns':[...]}.
        String json = "{'campaigns':[" + campaigns + "]" + more + "}";
        // Every single quote becomes a double quote, so no value written through serve can contain
        // an apostrophe.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed, so the address is taken from server.url() instead of a fixed port.
        server = CampaignsServer.start(0, file);
        // Set once the server is running, so the activities the test builds afterwards find its
        // address.
        System.setProperty("appmessages.server", server.url());
    }

    static String campaign(int id, String type, String visibility, int runs, String fields, String instanceFields) {
        // Builds one campaign with a single English instance whose id is the campaign id followed
        // by 0, so campaign 4 gets instance 40, which the click checks rely on. fields and
        // instanceFields are spliced in after the fixed keys and must each start with a comma.
        return "{'id':" + id + ",'campaign_type':'" + type + "','visibility':'" + visibility + "',"
                + "'promotion_app_sdk_key':'PROMO_KEY','date_start':0,'date_end':4102444800,'days':0,'runs':" + runs + ","
                + "'orientation_portrait':1,'orientation_landscape':1,'match_runs_exactly':0,'each_update':0" + fields
                + ",'instances':[{'id':" + id + "0,'language_code':'en','title':'Title " + id + "','text':'Text " + id + "',"
                + "'close_button_label':'Later','action_button_label':'Get it',"
                + "'campaign_right_button_url':'https://store.example/" + id + "'" + instanceFields + "}]}";
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as dialog setup or click
        // handling finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity with this action (null: any), skipping others. */
    private static Intent started(String action) {
        // Pops started intents until one matches; the skipped ones are consumed, so later calls
        // can't see them.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (action == null || action.equals(next.getAction())) return next;
        }
        return null;
    }

    /** Starts MainActivity as the launcher does; returns the message screen started over it. */
    private Intent shownOverMain() throws InterruptedException {
        // setup takes MainActivity through create, start and resume, which is what triggers the
        // library to load and show a campaign.
        Robolectric.buildActivity(MainActivity.class).setup();
        return shown();
    }

    /** A plain resumed activity (as MainActivity.onResume tells the library); returns the message screen. */
    private Intent shownOverActivity() throws InterruptedException {
        // onResume is called by hand because a plain Activity does not notify the library itself.
        AppMessages.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        return shown();
    }

    private Intent shown() throws InterruptedException {
        // Polls for up to 500 rounds with a 20 ms sleep each, about 10 s plus idle time, because
        // the campaign fetch does not finish within a single idle.
        for (int i = 0; i < 500; i++) {
            idle();
            // Drains every started intent each round and discards any that is not for
            // AppMessagesActivity.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(AppMessagesActivity.class.getName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no campaign shown");
    }

    private static AppMessagesActivity open(Intent intent) {
        // The intent from shown carries the campaign, so the activity is built from it directly,
        // and the idle lets its dialog appear.
        AppMessagesActivity activity = Robolectric.buildActivity(AppMessagesActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown dialog, so after a button opens a second dialog this
        // refers to the new one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        // Clicks the button, then idles so that whatever the click posted has run before the test
        // checks anything.
        dialog().getButton(button).performClick();
        idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void eligibleCampaignShownOverMainWithImpressionAndInstalledPromoDownload() throws Exception {
        // Campaign 2 needs 5 runs: on this first run only campaign 1 is eligible.
        serve(campaign(1, "cross_promo", "onetime", 1, "", "") + "," + campaign(2, "cross_promo", "onetime", 5, "", ""),
                ",'installed_list':[{'promotion_app_sdk_key':'THEMES_KEY','packageName':'com.example.themes'}],"
                        + "'promotion_list':[{'compaignID':7,'instanceID':70,'promotion_app_sdk_key':'THEMES_KEY'}]");
        // Marks com.example.themes as installed; installed_list ties that package to THEMES_KEY,
        // which promotion_list promotes under campaign 7, and the add_download report below checks
        // that pairing.
        PackageInfo themes = new PackageInfo();
        themes.packageName = "com.example.themes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(themes);

        Intent intent = shownOverMain();
        open(intent);
        assertEquals("Title 1", shadowOf(dialog()).getTitle());
        assertEquals("Text 1", shadowOf(dialog()).getMessage());

        // 10 is the instance id that campaign() gives campaign 1.
        JsonObject impression = server.await("add_impression", 1, 5000).get(0);
        assertEquals(1, impression.get("compaignID").getAsInt());
        assertEquals(10, impression.get("instanceID").getAsInt());
        JsonObject download = server.await("add_download", 1, 5000).get(0);
        assertEquals(7, download.get("compaignID").getAsInt());
        assertEquals("THEMES_KEY", download.get("promotion_app_sdk_key").getAsString());
        assertEquals(0, download.getAsJsonArray("promoList").size());
    }

    @Test
    public void actionOpensUrlAndReportsClickDismissReportsNone() throws Exception {
        serve(campaign(1, "cross_promo", "onetime", 1, "", ""), "");
        Intent intent = shownOverActivity();

        open(intent);
        // The negative button only dismisses the dialog, so no view intent follows.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(started(Intent.ACTION_VIEW));

        // A new activity is built from the same intent so the action button can be tried.
        AppMessagesActivity activity = open(intent);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://store.example/1", started(Intent.ACTION_VIEW).getDataString());
        assertTrue(activity.isFinishing());

        JsonObject click = server.await("add_click", 1, 5000).get(0);
        assertEquals(10, click.get("instanceID").getAsInt());
        assertEquals("PROMO_KEY", click.get("promotion_app_sdk_key").getAsString());
        // Waits for two requests of that name and requires one whose query ends with the
        // campaign's sdk key.
        assertTrue(server.await("adjust", 2, 5000).stream()
                .anyMatch(hit -> hit.get("query").getAsString().endsWith("sdk_key=PROMO_KEY")));
        // Waits only 300 ms for a second click and expects none, which shows the dismissed dialog
        // reported nothing.
        assertEquals(1, server.await("add_click", 2, 300).size());
    }

    @Test
    public void rateFlows() throws Exception {
        // A rate campaign with 3 stars preset, so the first dialog can be confirmed without
        // touching the rating bar.
        serve(campaign(2, "rate", "ongoing", 1, ",'mode':'stars','sort':'complicated','defaultStarsCount':3", ""), "");
        Intent intent = shownOverActivity();
        // The test edits this object's fields below to change what the later opens of the same
        // intent show.
        CampainHolder holder = intent.getParcelableExtra("CampainHolder");

        // stars 3: thanks
        open(intent);
        // Confirming the preset 3 stars ends with the thanks toast.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.rate_thanks), ShadowToast.getTextOfLatestToast());

        // stars 5, complicated: a second prompt with read-only stars and the built-in text
        open(intent);
        ((RatingBar) dialog().findViewById(R.id.appmessages_starts_rating)).setRating(5);
        // The rating bar checked after the press belongs to the second dialog, because dialog()
        // returns the latest one.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(((RatingBar) dialog().findViewById(R.id.appmessages_starts_rating)).isIndicator());
        assertEquals(string(R.string.rate_dialog_message),
                ((TextView) dialog().findViewById(R.id.appmessages_starts_message)).getText().toString());

        // stars 1, simplified: the support e-mail
        holder.feedbackType = SortOrder.SIMPLIFIED;
        open(intent);
        ((RatingBar) dialog().findViewById(R.id.appmessages_starts_rating)).setRating(1);
        // With 1 star under the simplified sort, confirming goes straight to a chooser whose
        // wrapped intent must carry the mail type.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent email = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());

        // classic, complicated: declining opens the support dialog, whose button writes the e-mail
        holder.displayMode = DisplayMode.CLASSIC;
        holder.feedbackType = SortOrder.COMPLICATED;
        open(intent);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.support_dialog_message), shadowOf(dialog()).getMessage());
        // The support dialog's positive button opens the e-mail chooser.
        press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(started(Intent.ACTION_CHOOSER));

        // thanks and the e-mail reported clicks
        assertEquals(2, server.await("add_click", 2, 5000).size());
    }

    @Test
    public void imageBannerIsCachedAndShownWithCloseButton() throws Exception {
        // Copied next to campaigns.json so the server can serve it under the relative image_url
        // banner.png.
        Files.copy(Paths.get("stubs/campaigns/images/banner.png"), folder.getRoot().toPath().resolve("banner.png"));
        serve(campaign(3, "cross_promo", "onetime", 1, "",
                ",'PORTRAIT':{'orientation':'portrait','mime_type':'image/png','image_url':'banner.png'}"), "");
        Intent intent = shownOverActivity();
        // The banner is stored through the disk cache in the app's cache dir, and a CLEAN line in
        // its journal means the download's edit was committed.
        String journal = new String(Files.readAllBytes(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "appmessages/journal").toPath()));
        assertTrue(journal, journal.contains("CLEAN "));

        // a display whose natural orientation is landscape, held upright: rotation 90
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        AppMessagesActivity activity = open(intent);
        ImageView image = activity.findViewById(R.id.appmessages_image);
        assertNotNull(image.getDrawable());
        assertEquals(100, image.getLayoutParams().width);
        int[] rules = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.appmessages_close).getLayoutParams()).getRules();
        // The close button must be aligned to the image layout's left edge and not to its right
        // edge.
        assertEquals(R.id.appmessages_image_layout, rules[RelativeLayout.ALIGN_LEFT]);
        assertEquals(0, rules[RelativeLayout.ALIGN_RIGHT]);

        // The close button finishes the message activity.
        activity.findViewById(R.id.appmessages_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inAppPurchaseActionTracksTheEvent() throws Exception {
        serve(campaign(4, "in_app_purchase", "onetime", 1, "", ""), "");
        open(shownOverActivity());
        press(AlertDialog.BUTTON_POSITIVE);

        // An in-app purchase action counts one event instead of opening a URL; 40 is campaign 4's
        // instance id.
        assertEquals(1, AppMessages.getInstance().getEventCount().intValue());
        assertNull(started(Intent.ACTION_VIEW));
        assertEquals(40, server.await("add_click", 1, 5000).get(0).get("instanceID").getAsInt());
    }

    @Test
    public void attributionCampaignReachesGetAdjustUrl() throws Exception {
        // With no campaigns served, only the start-up attribution requests are expected.
        serve("", "");
        // Runs the start-up work queued on the main looper so those requests are sent.
        idle();
        List<JsonObject> requests = server.await("get_adjust_url", 1, 5000);
        assertEquals("Organic", requests.get(0).get("adjustCampaign").getAsString());
        assertEquals("adjust", requests.get(0).get("adjustAdsType").getAsString());
        // The query carries the same Organic campaign name together with the configured sdk key.
        assertEquals("campaign=Organic&sdk_key=YOUR_APPMESSAGES_API_KEY",
                server.await("adjust", 1, 5000).get(0).get("query").getAsString());
    }
}
