/*
 * Checks the campaign rules of AppMessages under Robolectric, using the singleton from
 * AppMessages.getInstance() as the host. The helpers write run counts and install time straight
 * into host.prefs. Each campaign test builds CampainHolder values from one eligible baseline and
 * changes a single field. It then calls host.handler.pickCampaign or pickMessage and checks which
 * one comes back. The parcel test writes each object into a Parcel, rewinds it and reads it back
 * through its CREATOR. The version test pairs Version compares with two updateState calls against
 * a faked installed version name.
 */
package com.brivirel.appmessages;

import android.os.Parcel;

import com.brivirel.appmessages.connection.Version;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the campaign jobs rest on: pickCampaign's eligibility and priority, pickMessage's
 * language fallback, the parcel round trip, and the version compare behind the since-update
 * counts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesRulesTest {
    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000, used to move the stored install
     * time back by whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private AppMessages host;

    @Before
    public void setUp() {
        host = AppMessages.getInstance();
    }

    /**
     * Writes the same value to both stored run counters, so a rule reading either the total runs
     * or the runs since the last update sees the same number.
     */
    private void setRuns(int runs) {
        host.prefs.edit().putInt("appmessages_runs", runs).putInt("appmessages_update_runs", runs).apply();
    }

    /**
     * Baseline that the tests expect to pass at six runs and zero days: everyRuns 1, startTime 0
     * and a cross-promo type. Each test then changes one field to make a single rule fail.
     */
    private static CampainHolder holder(int id, VisibilityType type, int runs, int days) {
        CampainHolder c = new CampainHolder();
        c.id = id;
        c.type = type;
        c.minRuns = runs;
        c.minDays = days;
        c.everyRuns = 1;
        c.campaignType = CampaignType.CROSS_PROMO;
        c.startTime = 0L;
        c.endTime = 4102444800L;
        c.sdkKey = "KEY";
        return c;
    }

    /**
     * Wraps the varargs in a new mutable ArrayList; ids lists campaigns already tried, and the
     * tests pass null when none have been tried.
     */
    private CampainHolder pick(ArrayList<Integer> ids, CampainHolder... campaigns) {
        return host.handler.pickCampaign(new ArrayList<CampainHolder>(Arrays.asList(campaigns)), ids);
    }

    @Test
    public void pickCampaignPrefersOneTimeThenEveryThenOngoingAndSkipsTriedIds() {
        // With six runs, an everyRuns of 3 passes here, while the everyRuns of 4 in the next test
        // does not.
        setRuns(6);
        CampainHolder once = holder(1, VisibilityType.CV_ONETIME, 1, 0);
        CampainHolder every = holder(2, VisibilityType.CV_EVERY, 1, 0);
        every.everyRuns = 3;
        CampainHolder ongoing = holder(3, VisibilityType.CV_ONGOING, 1, 0);

        // The list order is ongoing, every, once, yet the one-time campaign wins, so priority
        // follows the visibility type rather than the list position.
        assertSame(once, pick(null, ongoing, every, once));
        assertSame(every, pick(new ArrayList<Integer>(Arrays.asList(1)), ongoing, every, once));
        assertSame(ongoing, pick(new ArrayList<Integer>(Arrays.asList(1, 2)), ongoing, every, once));
        // Once every id has been tried, nothing is left and null comes back.
        assertNull(pick(new ArrayList<Integer>(Arrays.asList(1, 2, 3)), ongoing, every, once));
    }

    @Test
    public void pickCampaignSkipsIneligibleCampaigns() {
        setRuns(0);
        // a campaign with runs 0 still needs one run
        assertNull(pick(null, holder(1, VisibilityType.CV_ONGOING, 0, 0)));

        setRuns(6);
        // Campaign start and end times are compared in seconds, so the clock is divided by 1000;
        // notStarted opens 3600 s, one hour, from now.
        long now = System.currentTimeMillis() / 1000;
        CampainHolder notStarted = holder(2, VisibilityType.CV_ONGOING, 1, 0);
        notStarted.startTime = now + 3600;
        CampainHolder ended = holder(3, VisibilityType.CV_ONGOING, 1, 0);
        ended.endTime = now - 1;
        CampainHolder shown = holder(4, VisibilityType.CV_ONETIME, 1, 0);
        // Recording id 4 as shown is what makes the one-time campaign 4 ineligible.
        host.onCampaignShown(4);
        CampainHolder offRun = holder(5, VisibilityType.CV_EVERY, 1, 0);
        offRun.everyRuns = 4;
        CampainHolder rate = holder(6, VisibilityType.CV_ONGOING, 1, 0);
        rate.campaignType = CampaignType.RATE;
        // With the rate prompt marked as shown, a RATE campaign is skipped.
        host.setRateShown();
        CampainHolder event = holder(7, VisibilityType.CV_EVENT, 1, 0);
        // Holder 8 needs 7 runs against the 6 set above, and holder 9 needs 2 days since install.
        for (CampainHolder c : new CampainHolder[] {holder(8, VisibilityType.CV_ONGOING, 7, 0),
                holder(9, VisibilityType.CV_ONGOING, 1, 2), notStarted, ended, shown, offRun, rate, event}) {
            assertNull("campaign " + c.id, pick(null, c));
        }

        // days count from install: two days later the days threshold is met
        host.prefs.edit().putLong("appmessages_install_time", System.currentTimeMillis() - 2 * DAY - 1000).apply();
        // The install time is moved back two days plus one second, so the minDays of 2 on holder 9
        // is now met.
        assertEquals(9, pick(null, holder(9, VisibilityType.CV_ONGOING, 1, 2)).id);

        // match_runs_exactly: past the runs threshold only a campaign marked on an earlier run passes
        CampainHolder exact = holder(10, VisibilityType.CV_ONGOING, 5, 2);
        exact.matchRunsExactly = 1;
        // Six runs is past minRuns 5, and no earlier pick has marked this campaign, so it is
        // refused.
        assertNull(pick(null, exact));
        setRuns(5);
        assertSame(exact, pick(null, exact));
        setRuns(6);
        // Because it was picked at exactly five runs, it passes again at six.
        assertSame(exact, pick(null, exact));
    }

    @Test
    public void pickMessageTakesDeviceLanguageElseEnglishElseNone() {
        // The default locale is process-wide, so it is saved and restored in finally to keep other
        // tests unaffected.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            CampainHolder c = holder(1, VisibilityType.CV_ONGOING, 1, 0);
            c.messages.add(message(1, "fr"));
            // Only French is available on a German device, and with no English fallback, no
            // message is picked.
            assertNull(host.handler.pickMessage(c));
            c.messages.add(message(2, "en"));
            assertEquals(2, host.handler.pickMessage(c).id);
            c.messages.add(message(3, "de"));
            assertEquals(3, host.handler.pickMessage(c).id);
        } finally {
            Locale.setDefault(saved);
        }
    }

    private static CampainMessage message(int id, String language) {
        CampainMessage m = new CampainMessage();
        m.id = id;
        m.languageCode = language;
        return m;
    }

    @Test
    public void holderAndMessageSurviveTheParcel() {
        // Feeding each enum's toString back into fromString must give the same constant, which the
        // parcel round trip below depends on.
        for (VisibilityType v : VisibilityType.values()) assertSame(v, VisibilityType.fromString(v.toString()));
        for (CampaignType v : CampaignType.values()) assertSame(v, CampaignType.fromString(v.toString()));
        for (DisplayMode v : DisplayMode.values()) assertSame(v, DisplayMode.fromString(v.toString()));
        for (SortOrder v : SortOrder.values()) assertSame(v, SortOrder.fromString(v.toString()));

        CampainHolder c = holder(5, VisibilityType.CV_EVERY, 3, 2);
        c.campaignType = CampaignType.RATE;
        c.displayMode = DisplayMode.STARTS;
        c.feedbackType = SortOrder.COMPLICATED;
        c.defaultStars = 4;
        c.promotedPackage = "com.example.promo";
        Parcel p = Parcel.obtain();
        c.writeToParcel(p, 0);
        // Rewinds the parcel; without this, reading would start at the end of what was just
        // written.
        p.setDataPosition(0);
        CampainHolder h = CampainHolder.CREATOR.createFromParcel(p);
        // holder(5, CV_EVERY, 3, 2) sets minRuns 3 and minDays 2, which is why 2 comes before 3 in
        // the expected list of id, minDays, minRuns.
        assertEquals(Arrays.asList(5, 2, 3, VisibilityType.CV_EVERY, CampaignType.RATE, DisplayMode.STARTS, SortOrder.COMPLICATED, 4, 4102444800L, "KEY", "com.example.promo"),
                Arrays.asList(h.id, h.minDays, h.minRuns, h.type, h.campaignType, h.displayMode, h.feedbackType, h.defaultStars, h.endTime, h.sdkKey, h.promotedPackage));

        CampainMessage m = message(50, "en");
        m.title = "T";
        m.message = "M";
        m.cancelText = "C";
        m.actionText = "A";
        m.url = "https://store.example/x";
        m.isImage = true;
        m.isPortrait = true;
        m.portraitImage = new CampainImageHolder();
        m.portraitImage.imageUrl = "http://127.0.0.1/banner.png";
        p = Parcel.obtain();
        m.writeToParcel(p, 0);
        p.setDataPosition(0);
        CampainMessage n = CampainMessage.CREATOR.createFromParcel(p);
        // The unset landscapeImage must come back as null, not as an empty holder.
        assertEquals(Arrays.asList(50, "T", "M", "C", "A", "https://store.example/x", "en", true, true, "http://127.0.0.1/banner.png", null),
                Arrays.asList(n.id, n.title, n.message, n.cancelText, n.actionText, n.url, n.languageCode, n.isImage, n.isPortrait,
                        n.portraitImage.imageUrl, n.landscapeImage));
    }

    @Test
    public void versionsCompareByNumberAndAnUpdateRestartsTheSinceUpdateCounts() {
        // 10 is greater than 9 when compared as numbers, whereas a plain string compare would put
        // "1.10" below "1.9".
        assertTrue(new Version("1.10").compareTo(new Version("1.9")) > 0);
        assertTrue(new Version("1.2.1").compareTo(new Version("1.3")) < 0);
        // A missing trailing part counts as zero, so "1" equals "1.0".
        assertEquals(new Version("1.0"), new Version("1"));
        try {
            new Version("1.a");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Sets the installed version name through Robolectric's package manager shadow, so
        // updateState sees 1.10 against the stored 1.9.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "1.10";
        setRuns(4);
        host.prefs.edit().putString("appmessages_version", "1.9").apply();
        host.updateState();
        // The version change counts as an update: total runs go from 4 to 5, and runs since the
        // update restart at 1.
        assertEquals(Arrays.asList(5, 1), Arrays.asList(host.getRuns(false), host.getRuns(true)));
        // With no version change this time, both counters just go up by one, to 6 and 2.
        host.updateState();
        assertEquals(Arrays.asList(6, 2), Arrays.asList(host.getRuns(false), host.getRuns(true)));
    }
}
