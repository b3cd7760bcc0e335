/*
 * Shows the favourite phrases in a RecyclerView with a banner ad, using one PhrasesLoader under id
 * 100 with operation 4. onCreate builds the views and calls initLoader. onResume then clears the
 * adapter and forces the loader to run again, so the list is rebuilt each time the screen comes
 * back to the front. onLoadFinished hands the rows to the adapter, hides the ad container when
 * there are none and hides the progress bar.
 */
package mobi.brinerix.brinerix_messages_app;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import mobi.brinerix.brinerix_messages_app.adapters.PhrasesViewAdapter;
import mobi.brinerix.brinerix_messages_app.loaders.PhrasesLoader;
import mobi.brinerix.brinerix_messages_app.model.Phrase;

public class FavoritesActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<Phrase>> {

    private PhrasesViewAdapter phrasesAdapter;
    private RecyclerView phrasesRecyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout adContainer;
    private ProgressBar loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        getSupportActionBar().setTitle(getString(R.string.favorites));

        AdView mAdView;
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.banner));
        // The AdView is built in code and added into the layout's adView container, which
        // onLoadFinished later hides or shows as a whole.
        adContainer = (LinearLayout) findViewById(R.id.adView);
        adContainer.addView(mAdView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        phrasesAdapter = new PhrasesViewAdapter(this);
        phrasesRecyclerView = (RecyclerView) findViewById(R.id.phrasesList);
        phrasesRecyclerView.setAdapter(phrasesAdapter);
        phrasesRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        phrasesRecyclerView.setLayoutManager(layoutManager);

        loadingIndicator = (ProgressBar) findViewById(R.id.pb_loading_indicator);

        startLoader();
    }

    private void startLoader() {
        loadingIndicator.setVisibility(View.VISIBLE);
        Bundle queryBundle = new Bundle();
        // operation 4: favorite phrases
        queryBundle.putInt(PhrasesLoader.OPERATION, PhrasesLoader.LOADER_OPERATION_FAVORITES);
        // initLoader reuses a loader with id 100 if one already exists, for example after
        // rotation, and calls onCreateLoader only when none does.
        getSupportLoaderManager().initLoader(PhrasesLoader.LOADER_ID, queryBundle, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cleanData runs before forceLoad so the reloaded rows replace the old ones instead of
        // joining them. getLoader(PhrasesLoader.LOADER_ID) is non-null here because onCreate always calls initLoader
        // first.
        phrasesAdapter.cleanData();
        getSupportLoaderManager().getLoader(PhrasesLoader.LOADER_ID).forceLoad();
    }

    @Override
    public Loader<List<Phrase>> onCreateLoader(int id, final Bundle args) {
        int operation = args.getInt(PhrasesLoader.OPERATION);
        PhrasesLoader phrasesLoader = new PhrasesLoader(this);
        // Favourites need no search term, category or start id, so null, null and 0 are passed.
        phrasesLoader.setOperation(operation, null, null, 0);
        return phrasesLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<Phrase>> loader, List<Phrase> data) {
        // With zero favourites the whole ad container is GONE, so an empty screen shows no banner.
        if(data.size() < 1) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
        }
        phrasesAdapter.swapData(data);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<List<Phrase>> loader) {
        // Passing null makes the adapter drop the data owned by the loader being reset.
        phrasesAdapter.swapData(null);
    }
}
