/*
 * Robolectric tests that drive the main screen's navigation drawer entry by entry and follow each
 * started intent into the screen it opens. TestSupport starts the server once for the class, and
 * each test builds a fresh MainActivity. tap selects an entry, runs the main looper so queued work
 * finishes, and returns the next started intent for the test to launch or inspect. Alarm and
 * notification checks read Robolectric's shadows of the system services.
 */
package mobi.brinerix.brinerix_messages_app;

import static mobi.brinerix.brinerix_messages_app.TestSupport.handleOnly;
import static mobi.brinerix.brinerix_messages_app.TestSupport.idleUntil;
import static mobi.brinerix.brinerix_messages_app.TestSupport.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.brinerix.brinerix_messages_app.datareader.JsonDataReader;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Rebuilt before each test by startMain.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before any activity in this class is created.
        TestSupport.startServer();
    }

    @Before
    public void startMain() {
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps a drawer entry and gives back the intent it started. */
    private Intent tap(int entry) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Calls the selection handler directly with the menu item, so the drawer does not need to
        // be open.
        main.onNavigationItemSelected(drawer.getMenu().findItem(entry));
        // Runs tasks posted to the main looper, so any start or dialog the handler posted has
        // happened before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the entry starts no activity, as with the info entry.
        return shadowOf(main).getNextStartedActivity();
    }

    private static ShadowAlarmManager alarms() {
        // The application's alarm service, which is the one the app schedules its alarm through.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static PhraseDetailActivity loadedDetail(Intent intent) throws InterruptedException {
        PhraseDetailActivity detail = Robolectric.buildActivity(PhraseDetailActivity.class, intent).setup().get();
        // The phrase arrives after setup returns, so the helper waits until loaded reports the
        // screen is filled.
        idleUntil(() -> loaded(detail));
        return detail;
    }

    private static String text(PhraseDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void phraseOfTheDayIsLoaded() throws InterruptedException {
        Intent intent = tap(R.id.nav_day_phrase);
        assertEquals(PhraseDetailActivity.DAY_PHRASE, intent.getStringExtra(PhraseDetailActivity.TYPE));
        PhraseDetailActivity detail = loadedDetail(intent);
        // Compared with a fresh read from the same server rather than with a fixed text.
        assertEquals(new JsonDataReader(detail).getDayPhrase().getPhrase(), text(detail, R.id.phrase_tv));
        assertEquals("Unknown", text(detail, R.id.author_tv));
    }

    @Test
    public void randomPhraseIsLoaded() throws InterruptedException {
        Intent intent = tap(R.id.nav_random_phrase);
        assertEquals(PhraseDetailActivity.RANDOM_PHRASE, intent.getStringExtra(PhraseDetailActivity.TYPE));
        PhraseDetailActivity detail = loadedDetail(intent);
        assertFalse(text(detail, R.id.phrase_tv).isEmpty());
        assertEquals("Unknown", text(detail, R.id.author_tv));
    }

    @Test
    public void settingsSwitchCancelsAndSchedulesTheDailyAlarm() {
        // App start-up has already scheduled one alarm, since the setting defaults to on.
        assertEquals(1, alarms().getScheduledAlarms().size());
        Intent intent = tap(R.id.nav_manage);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        SwitchPreference notify = (SwitchPreference) fragment.findPreference("day_phrase_notification");
        // Checked by default, matching the true default read in NotificationUtilities.
        assertTrue(notify.isChecked());

        // setChecked stores the value, which fires the resumed fragment's change listener. That
        // listener cancels the alarm, so the count drops to 0.
        notify.setChecked(false);
        assertEquals(0, alarms().getScheduledAlarms().size());
        // Turning it back on gives one alarm again, not two, because the pending intent is the
        // same one.
        notify.setChecked(true);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void shareTheAppOffersTheStoreLink() {
        Intent chooser = tap(R.id.nav_share);
        // The share entry starts a chooser; the actual send intent is carried in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=mobi.brinerix.mensagens",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        // While a handler for the store scheme resolves, the store URI is the one chosen.
        assertEquals(Uri.parse("market://details?id=mobi.brinerix.mensagens"), tap(R.id.nav_rate).getData());

        // Without a store app only the web page can be opened.
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=mobi.brinerix.mensagens");
        handleOnly(new Intent(Intent.ACTION_VIEW, page));
        // With only the web intent resolvable, the same tap now falls back to the page URI.
        assertEquals(page, tap(R.id.nav_rate).getData());
    }

    @Test
    public void infoShowsNameAndVersion() {
        tap(R.id.nav_info);
        // The dialog fragment is added under the tag "info"; null here would mean it was never
        // shown.
        assertNotNull((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("info"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message is the localized version label, a space, then the build's version name.
        assertEquals(main.getString(R.string.version) + " 1.6", message.getText().toString());
    }

    @Test
    public void moreAppsLoadsTheCachedPageAndHandsLinksOn() {
        Intent intent = tap(R.id.nav_more);
        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        WebView page = moreApps.findViewById(R.id.content);
        // Loads the more-apps address that was cached at app start.
        assertEquals("https://example.org/apps/en", shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Store detail links are intercepted: returning true keeps the WebView from loading them,
        // and a market URI with the same id is started instead.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/details?id=a.b"));
        assertEquals(Uri.parse("market://details?id=a.b"), shadowOf(moreApps).getNextStartedActivity().getData());
        // Developer page links become a market search by the publisher's name.
        client.shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/developer?id=Maker");
        assertEquals(Uri.parse("market://search?q=pub:\"Maker\""),
                shadowOf(moreApps).getNextStartedActivity().getData());
        // Any other link is handed to an external ACTION_VIEW with the same URI.
        client.shouldOverrideUrlLoading(page, "https://example.org/other");
        Intent other = shadowOf(moreApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse("https://example.org/other"), other.getData());

        // A load error shows a toast with the error description appended after a colon.
        client.onReceivedError(page, -2, "offline", "https://example.org/apps/en");
        assertEquals(moreApps.getString(R.string.load_page_error) + ": offline", ShadowToast.getTextOfLatestToast());

        // Store words with no id, and links that no installed app opens
        client.shouldOverrideUrlLoading(page, "https://example.org/details");
        assertEquals(Uri.parse("https://example.org/details"), shadowOf(moreApps).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(page, "https://developers.example.org/");
        assertEquals(Uri.parse("https://developers.example.org/"), shadowOf(moreApps).getNextStartedActivity().getData());
        handleOnly(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/other")));
        // Once no app handles other links, an unknown scheme cannot open anywhere. The call still
        // returns true and shows the link in the error toast.
        assertTrue(client.shouldOverrideUrlLoading(page, "unknown://app"));
        assertEquals(moreApps.getString(R.string.load_page_error) + ": unknown://app", ShadowToast.getTextOfLatestToast());
        // A store-like query under an unknown scheme gets the same toast instead of a market
        // conversion.
        assertTrue(client.shouldOverrideUrlLoading(page, "unknown://details?id=a.b"));
        assertEquals(moreApps.getString(R.string.load_page_error) + ": unknown://details?id=a.b",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailyAlarmPostsTheNotificationOfTheDayPhrase() {
        // The alarm scheduled at start-up repeats once a day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Fires the broadcast toward DayPhraseReceiver; idling the looper lets the receiver run.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent keeps the intent it wraps, so its target and extra can
        // be checked.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PhraseDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(PhraseDetailActivity.DAY_PHRASE, opens.getStringExtra(PhraseDetailActivity.TYPE));
    }
}
