/*
 * Main screen with a drawer, a category spinner, a search action and a paged RecyclerView of
 * phrases, all fed by a single PhrasesLoader under id 100. Each way of filling the list restarts
 * that loader with a Bundle of arguments, and onCreateLoader turns the Bundle into setOperation:
 * operation 1 is the default listing, 2 is search and 3 is category. The fields isSearching,
 * categorySelected and searchTerm record which listing is shown, so the adapter's load-more click
 * asks for the next page of that same listing. isToCleanList tells onLoadFinished whether to
 * replace the rows or add to them. It also sets up ads and schedules the daily phrase
 * notification.
 */
package mobi.brinerix.brinerix_messages_app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.brinerix.brinerix_messages_app.adapters.PhrasesViewAdapter;
import mobi.brinerix.brinerix_messages_app.adapters.SpinnerAdapter;
import mobi.brinerix.brinerix_messages_app.ads.UnifiedAdvancedAdsHelper;
import mobi.brinerix.brinerix_messages_app.loaders.PhrasesLoader;
import mobi.brinerix.brinerix_messages_app.model.Phrase;
import mobi.brinerix.brinerix_messages_app.notifications.NotificationUtilities;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<List<Phrase>> {

    /**
     * This is the same file name and key that AppApplication writes the category list under. Both
     * must stay equal for the spinner to find the list.
     */
    public static final String CATEGORIES_PREFERENCES = "categories_preferences";

    public static final String APP_PREFERENCES = "app_default";

    private PhrasesViewAdapter phrasesAdapter;
    private RecyclerView phrasesRecyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar loadingIndicator;
    /**
     * Set by searchMessages and cleared by every other listing, so loadMoreMessages knows whether
     * the next page belongs to a search.
     */
    private boolean isSearching = false;
    /**
     * One-shot flag that is true when the next result starts a new listing. onLoadFinished then
     * clears the rows, scrolls to the top and resets the flag.
     */
    private boolean isToCleanList = false;
    /**
     * Last submitted query, reused when a further page of the same search is requested.
     */
    private String searchTerm = null;
    /**
     * null or "Frases" means the default listing, and any other value is a category name taken
     * from the spinner.
     */
    private String categorySelected = null;
    private Spinner spinnerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu button to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        AdView mAdView;
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.banner));
        ((LinearLayout) findViewById(R.id.adView)).addView(mAdView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        UnifiedAdvancedAdsHelper.loadAds(this);

        // The click listener is the adapter's load-more action. It goes to loadMoreMessages, which
        // picks the next page for whatever listing is shown.
        phrasesAdapter = new PhrasesViewAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreMessages();
            }
        });
        phrasesRecyclerView = (RecyclerView) findViewById(R.id.phrasesList);
        phrasesRecyclerView.setAdapter(phrasesAdapter);
        phrasesRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        phrasesRecyclerView.setLayoutManager(layoutManager);

        loadingIndicator = (ProgressBar) findViewById(R.id.pb_loading_indicator);

        startSpinner();
        startLoader();

        NotificationUtilities.scheduleDayPhraseNotification(this);
    }

    private void startSpinner() {
        spinnerMenu = (Spinner) findViewById(R.id.spinner);
        spinnerMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing "Frases" goes back to the default listing. Any other item restarts the
                // loader on that category from its first page.
                categorySelected = (String) spinnerMenu.getAdapter().getItem(i);
                if(isToRestartLoaderToDefaul()) {
                    restartLoaderToDefault();
                } else {
                    changeLoaderCategory(categorySelected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        String categoryListPreference = preferences.getString(CATEGORIES_PREFERENCES, "");
        List<String> spinnerItemList = new ArrayList<>();
        // If AppApplication stored no categories, the spinner gets an empty list and the user sees
        // the initial_error toast.
        if(categoryListPreference.isEmpty()) {
            Toast.makeText(this, getString(R.string.initial_error), Toast.LENGTH_LONG).show();
        } else {
            // Stored as List.toString(), e.g. "[a, b, c]"
            categoryListPreference =  categoryListPreference.substring(1, categoryListPreference.length() - 1);
            // After the brackets are cut, "[Amor, Vida]" becomes "Amor, Vida", which split turns
            // into the items "Amor" and "Vida". Arrays.asList returns a fixed-size list.
            spinnerItemList = Arrays.asList(categoryListPreference.split(", "));
        }
        // The action bar's themed context is passed so spinner rows take the toolbar's styling.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getSupportActionBar().getThemedContext(), spinnerItemList);
        spinnerMenu.setAdapter(spinnerAdapter);
    }

    private boolean isToRestartLoaderToDefaul() {
        // True when no category is chosen or "Frases" is chosen, since both mean the unfiltered
        // listing.
        return categorySelected == null || categorySelected.equals("Frases");
    }

    private boolean isLoadingMoreFromCategory() {
        // Exact opposite of isToRestartLoaderToDefaul, used to decide whether load-more pages
        // through a category.
        return categorySelected != null && !categorySelected.equals("Frases");
    }

    private void startLoader() {
        loadingIndicator.setVisibility(View.VISIBLE);
        Bundle queryBundle = new Bundle();
        queryBundle.putInt(PhrasesLoader.OPERATION, PhrasesLoader.LOADER_OPERATION_DEFAULT_RANDON);
        // initLoader keeps an existing loader with id 100, such as one surviving a rotation, and
        // only builds a new one when none exists.
        getSupportLoaderManager().initLoader(PhrasesLoader.LOADER_ID, queryBundle, this);
    }

    private void reloadLoader() {
        loadingIndicator.setVisibility(View.VISIBLE);
        // forceLoad re-runs the current loader with the arguments it was created with. This is the
        // load-more path for the default listing, so no from_id is sent.
        getSupportLoaderManager().getLoader(PhrasesLoader.LOADER_ID).forceLoad();
    }

    private void restartLoaderToDefault() {
        loadingIndicator.setVisibility(View.VISIBLE);
        isToCleanList = true;
        isSearching = false;
        categorySelected = null;
        Bundle queryBundle = new Bundle();
        queryBundle.putInt(PhrasesLoader.OPERATION, PhrasesLoader.LOADER_OPERATION_DEFAULT_RANDON);
        // restartLoader discards the old loader and builds a new one through onCreateLoader with
        // this bundle. categorySelected is reset to null so later searches carry no category.
        getSupportLoaderManager().restartLoader(PhrasesLoader.LOADER_ID, queryBundle, this);
    }

    private void changeLoaderCategory(String category) {
        loadingIndicator.setVisibility(View.VISIBLE);
        isToCleanList = true;
        isSearching = false;
        Bundle queryBundle = new Bundle();
        queryBundle.putInt(PhrasesLoader.OPERATION, PhrasesLoader.LOADER_OPERATION_GET_BY_CATEGORY);
        queryBundle.putString(PhrasesLoader.CATEGORY, category);
        // The category listing starts from from_id 0, and the list is marked for clearing so the
        // old rows go once the first page arrives.
        queryBundle.putLong(PhrasesLoader.FROM_ID, 0);
        getSupportLoaderManager().restartLoader(PhrasesLoader.LOADER_ID, queryBundle, this);
    }

    private void loadMoreMessagesFromCategory(String category) {
        loadingIndicator.setVisibility(View.VISIBLE);
        isToCleanList = false;
        isSearching = false;
        // The id of the row at getItemCount() - 2 is the start point for the next page, because
        // the last position is the extra row that onLoadFinished also leaves out of its count. For
        // example, 20 phrases, their 3 ad rows and that row give a count of 24, so position 22, the
        // last phrase, supplies from_id.
        long currentIndex = phrasesAdapter.getItem(phrasesAdapter.getItemCount() - 2).getId();
        Bundle queryBundle = new Bundle();
        queryBundle.putInt(PhrasesLoader.OPERATION, PhrasesLoader.LOADER_OPERATION_GET_BY_CATEGORY);
        queryBundle.putString(PhrasesLoader.CATEGORY, category);
        queryBundle.putLong(PhrasesLoader.FROM_ID, currentIndex);
        getSupportLoaderManager().restartLoader(PhrasesLoader.LOADER_ID, queryBundle, this);
    }

    private void loadMoreMessages() {
        // An active search is checked first, since a search already carries the selected category
        // with it.
        if(isSearching) {
            searchMessages(null);
        } else if (isLoadingMoreFromCategory()) {
            loadMoreMessagesFromCategory(categorySelected);
        } else {
            reloadLoader();
        }
    }

    private void searchMessages(final String searchTerm) {
        loadingIndicator.setVisibility(View.VISIBLE);
        final String term;
        long startIndex = 0;
        // A null term means the next page of the last search: the stored term is reused, the rows
        // are kept and from_id comes from the last phrase. A non-null term starts a fresh search
        // from id 0, stores the term and marks the list for clearing.
        if(searchTerm == null) {
            term = this.searchTerm;
            isToCleanList = false;
            startIndex = phrasesAdapter.getItem(phrasesAdapter.getItemCount() - 2).getId();
        } else {
            term =  searchTerm;
            this.searchTerm = searchTerm;
            isToCleanList = true;
        }
        isSearching = true;
        Bundle queryBundle = new Bundle();
        queryBundle.putInt(PhrasesLoader.OPERATION, PhrasesLoader.LOADER_OPERATION_SEARCH);
        queryBundle.putString(PhrasesLoader.SEARCH_TERM, term);
        queryBundle.putLong(PhrasesLoader.FROM_ID, startIndex);
        // The search is narrowed to the chosen category when one is set. After
        // restartLoaderToDefault the field is null and no category is sent.
        if(categorySelected != null) {
            queryBundle.putString(PhrasesLoader.CATEGORY, categorySelected);
        }
        getSupportLoaderManager().restartLoader(PhrasesLoader.LOADER_ID, queryBundle, this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchMessages(query);
               // Returning false lets the SearchView run its default handling after the search
               // starts.
               return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search view drops the search results and returns to the category or
                // default listing, starting again from the first page.
                if(isToRestartLoaderToDefaul()) {
                    restartLoaderToDefault();
                } else {
                    changeLoaderCategory(categorySelected);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, including right after onCreate.
        phrasesAdapter.updateData();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_favorites) {
            Intent intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_day_phrase) {
            Intent intent = new Intent(this, PhraseDetailActivity.class);
            intent.putExtra(PhraseDetailActivity.TYPE, PhraseDetailActivity.DAY_PHRASE);
            startActivity(intent);
        } else if (id == R.id.nav_random_phrase) {
            Intent intent = new Intent(this, PhraseDetailActivity.class);
            intent.putExtra(PhraseDetailActivity.TYPE, PhraseDetailActivity.RANDOM_PHRASE);
            startActivity(intent);
        } else if (id == R.id.nav_manage) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            String packagename = getApplicationContext().getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The share text is the store page link built from this app's package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" +
                    packagename);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.choose_share) + ":"));
        } else if (id == R.id.nav_rate) {
            String packagename = getApplicationContext().getPackageName();
            try {
                // The market: scheme opens the store app. If no app handles it, the same page
                // opens through its https link instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                        packagename)));
            }
        } else if (id == R.id.nav_info) {
            new InfoDialog().show(getSupportFragmentManager(), "info");
        } else if (id == R.id.nav_more) {
            Intent intent = new Intent(this, MoreAppsActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }

    @Override
    public Loader<List<Phrase>> onCreateLoader(int id, final Bundle args) {
        // Every path builds its loader here from the bundle. Keys a caller didn't set come back as
        // null or 0, so default and category calls pass no search term and default calls pass
        // from_id 0.
        int operation = args.getInt(PhrasesLoader.OPERATION);
        String seachTerm = args.getString(PhrasesLoader.SEARCH_TERM);
        String category = args.getString(PhrasesLoader.CATEGORY);
        long startIndex = args.getLong(PhrasesLoader.FROM_ID);
        PhrasesLoader phrasesLoader = new PhrasesLoader(this);
        phrasesLoader.setOperation(operation, seachTerm, category, startIndex);
        return phrasesLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<Phrase>> loader, List<Phrase> data) {
        // Clearing and scrolling to the top happen before swapData, so a new listing replaces the
        // old rows instead of being added after them.
        if(isToCleanList) {
            phrasesAdapter.cleanData();
            phrasesRecyclerView.getLayoutManager().scrollToPosition(0);
            isToCleanList = false;
        }
        int previousRows = Math.max(0, phrasesAdapter.getItemCount() - 1);
        phrasesAdapter.swapData(data);
        // When new rows are added after earlier ones, this scrolls to the last row of the previous
        // page. For example, after 20 earlier rows the view scrolls to position 19. On a fresh
        // listing there were no rows before, so no scroll happens.
        if(previousRows > 0) {
            phrasesRecyclerView.getLayoutManager().scrollToPosition(previousRows - 1);
        }
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<List<Phrase>> loader) {
        // Passing null makes the adapter drop the data owned by the loader being reset.
        phrasesAdapter.swapData(null);
    }
}
