/*
 * Robolectric tests of the main screen: start-up caching, the splash hand-over, the phrase list
 * with paging, the category spinner, search, ads and back handling. Helpers read the list through
 * its adapter. phrases binds each normal row to check its text, and loadMore clicks the footer
 * button and waits for the count to grow. selectCategory and search drive the toolbar widgets and
 * then wait for loaded. The server is started once for the class, and the preferences cached at
 * start-up are read and altered directly.
 */
package mobi.brinerix.brinerix_messages_app;

import static mobi.brinerix.brinerix_messages_app.TestSupport.idleUntil;
import static mobi.brinerix.brinerix_messages_app.TestSupport.loaded;
import static mobi.brinerix.brinerix_messages_app.TestSupport.rows;
import static mobi.brinerix.brinerix_messages_app.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import mobi.brinerix.brinerix_messages_app.adapters.PhrasesViewAdapter;
import mobi.brinerix.brinerix_messages_app.model.Phrase;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    private static SharedPreferences preferences() {
        // The same private preferences file that AppApplication writes at start-up.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppApplication.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The phrases of the list's rows, ad rows left out, each checked against the text its row shows. */
    private static List<Phrase> phrases(MainActivity main) {
        RecyclerView list = rows(main);
        PhrasesViewAdapter adapter = (PhrasesViewAdapter) list.getAdapter();
        List<Phrase> phrases = new ArrayList<>();
        // The last position is the footer, so the loop stops one short of the count.
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            if (adapter.getItemViewType(i) == PhrasesViewAdapter.VIEW_TYPE_NORMAL) {
                // A fresh holder is created and bound for each row, so the check does not depend
                // on which rows the RecyclerView has laid out.
                PhrasesViewAdapter.PhraseHolder row = (PhrasesViewAdapter.PhraseHolder)
                        adapter.createViewHolder(list, PhrasesViewAdapter.VIEW_TYPE_NORMAL);
                adapter.bindViewHolder(row, i);
                // Confirms that the row displays the same text that getItem returns for that
                // position.
                assertEquals(adapter.getItem(i).getPhrase(), row.phraseTextView.getText().toString());
                phrases.add(adapter.getItem(i));
            }
        }
        return phrases;
    }

    /** Clicks the list's footer button, as the user does to load more. */
    private static void loadMore(MainActivity main) throws InterruptedException {
        RecyclerView list = rows(main);
        // The footer holder is created only for its button, whose click loads the next page.
        PhrasesViewAdapter.FooterHolder footer = (PhrasesViewAdapter.FooterHolder)
                list.getAdapter().onCreateViewHolder(list, PhrasesViewAdapter.VIEW_TYPE_FOOTER);
        // Counted before the click, so the wait ends only once new rows have been added.
        int before = list.getAdapter().getItemCount();
        footer.btnLoadMessages.performClick();
        idleUntil(() -> list.getAdapter().getItemCount() > before && loaded(main));
    }

    private static void selectCategory(MainActivity main, int position) throws InterruptedException {
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(position);
        // The spinner delivers its selection through a posted callback, so the looper must run
        // before waiting for the load.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        idleUntil(() -> loaded(main));
    }

    private static void assertAll(List<Phrase> phrases, String category, int count) {
        assertEquals(count, phrases.size());
        for (int i = 0; i < phrases.size(); i++) {
            assertEquals(category, phrases.get(i).getCategory());
            // Ids rise strictly from row to row, which shows the pages come in server id order
            // with no repeats.
            assertTrue(i == 0 || phrases.get(i).getId() > phrases.get(i - 1).getId());
        }
    }

    @Test
    public void appStartCachesCategoriesOnceAndMoreAppsUrl() {
        // At start-up AppApplication cached the English category list in its string form.
        assertEquals("[Frases, Love, Friendship, Life]",
                preferences().getString(AppApplication.CATEGORIES_PREFERENCES, ""));
        assertEquals("https://example.org/apps/en",
                preferences().getString(AppApplication.MORE_APPS_URL_PREFERENCES, ""));

        preferences().edit().putString(AppApplication.CATEGORIES_PREFERENCES, "[Frases, Cached]")
                .putString(AppApplication.MORE_APPS_URL_PREFERENCES, "old").commit();
        // Running onCreate again keeps the categories already cached but refreshes the more-apps
        // address, replacing "old" with the served one.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("[Frases, Cached]", preferences().getString(AppApplication.CATEGORIES_PREFERENCES, ""));
        assertEquals("https://example.org/apps/en",
                preferences().getString(AppApplication.MORE_APPS_URL_PREFERENCES, ""));
    }

    @Test
    public void splashHandsOverToMainScreen() throws InterruptedException {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes after starting the main screen, so back cannot return to it.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportActionBar() != null);
        assertTrue(main.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        idleUntil(() -> rows(main).getAdapter().getItemCount() > 0 && loaded(main));
    }

    @Test
    public void splashOpensTheMainScreenOnceWhenTheClosedAdReturnsToIt() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Field listener = InterstitialAd.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        // Reads, through reflection, the listener the splash registered on its interstitial, so
        // the test can call it as the ad service would.
        AdListener ads = (AdListener) listener.get(splash.mInterstitialAd);
        // As the ad service does: the ad loads and covers the splash; closing it resumes the splash
        // and then reports onAdClosed.
        ads.onAdLoaded();
        // Pausing and then resuming the splash imitates an ad covering it and then uncovering it.
        controller.pause().resume();
        ads.onAdClosed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the resume and onAdClosed each opened the main
        // screen; only one start is allowed.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainListShowsRandomPhrasesAndLoadMoreAddsBelow() throws InterruptedException {
        MainActivity main = startMain().get();
        List<Phrase> firstPage = phrases(main);
        // The first page holds ten phrases.
        assertEquals(10, firstPage.size());

        loadMore(main);
        List<Phrase> both = phrases(main);
        assertEquals(20, both.size());
        // Loading more appends rows: the first ten are unchanged and stay on top.
        assertEquals(firstPage, both.subList(0, 10));
    }

    @Test
    public void categorySpinnerListsCategoryPagesOnAndGoesBack() throws InterruptedException {
        MainActivity main = startMain().get();
        Spinner spinner = main.findViewById(R.id.spinner);
        // The spinner holds the four cached categories. Position 0 is the entry that lists all
        // phrases, as the return to it below shows.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("Love", spinner.getAdapter().getItem(1));

        selectCategory(main, 1);
        assertAll(phrases(main), "Love", 10);
        loadMore(main);
        // Twelve after loading more, so the second page of this category held only two phrases.
        assertAll(phrases(main), "Love", 12);

        selectCategory(main, 0);
        // Waits for the reload to bring the list back to one page of ten.
        idleUntil(() -> phrases(main).size() == 10);
        assertFalse(phrases(main).stream().allMatch(phrase -> phrase.getCategory().equals("Love")));
    }

    @Test
    public void noCachedCategoriesToastsTheError() {
        // With no cached categories, the main screen has nothing to fill the spinner with.
        preferences().edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen shows the start-up error toast and leaves the spinner empty instead of
        // failing.
        assertEquals(main.getString(R.string.initial_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinner)).getAdapter().getCount());
    }

    private static MenuItem search(MainActivity main, String term) throws InterruptedException {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding the item creates the SearchView that receives the query; submitting with true
        // runs the search.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(term, true);
        idleUntil(() -> loaded(main));
        return item;
    }

    @Test
    public void searchListsMatchesPagesOnAndClosingGoesBack() throws InterruptedException {
        MainActivity main = startMain().get();
        MenuItem item = search(main, "love");
        List<Phrase> matches = phrases(main);
        assertEquals(10, matches.size());
        // The match is checked case-insensitively against the phrase text.
        assertTrue(matches.stream().allMatch(phrase -> phrase.getPhrase().toLowerCase().contains("love")));

        loadMore(main);
        List<Phrase> more = phrases(main);
        assertTrue(more.size() > 10);
        // The next page continues after the first one by id.
        assertTrue(more.get(10).getId() > more.get(9).getId());
        assertTrue(more.stream().allMatch(phrase -> phrase.getPhrase().toLowerCase().contains("love")));

        // Collapsing the search view brings back the unfiltered list of ten.
        item.collapseActionView();
        idleUntil(() -> loaded(main) && phrases(main).size() == 10);
        assertFalse(phrases(main).stream().allMatch(phrase -> phrase.getPhrase().toLowerCase().contains("love")));
    }

    @Test
    public void searchStaysInTheChosenCategory() throws InterruptedException {
        MainActivity main = startMain().get();
        selectCategory(main, 1);
        search(main, "friend");
        // Search keeps the chosen category: within Love, a single phrase matches the term.
        assertAll(phrases(main), "Love", 1);
    }

    @Test
    public void adsRunThroughTheStandInAndServeNone() throws InterruptedException {
        MainActivity main = startMain().get();
        // The banner container holds one child view.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.adView)).getChildCount());
        RecyclerView list = rows(main);
        // Position 7 is an ad row.
        assertEquals(PhrasesViewAdapter.VIEW_TYPE_AD, list.getAdapter().getItemViewType(7));
        RecyclerView.ViewHolder adRow = list.getAdapter().onCreateViewHolder(list, PhrasesViewAdapter.VIEW_TYPE_AD);
        ((PhrasesViewAdapter) list.getAdapter()).onBindViewHolder(adRow, 7);
        // Nothing was added to the placeholder, so the ad row was bound with no ad to show.
        assertEquals(0, ((FrameLayout) adRow.itemView.findViewById(R.id.fl_adplaceholder)).getChildCount());
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Sixty steps of 16 ms give the closing animation about a second to finish.
        for (int frame = 0; frame < 60; frame++) {
            // Robolectric draws no frames: run the drawer's closing animation as drawing would.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; the activity keeps running.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second back press, with the drawer shut, finishes the activity.
        assertTrue(main.isFinishing());
    }
}
