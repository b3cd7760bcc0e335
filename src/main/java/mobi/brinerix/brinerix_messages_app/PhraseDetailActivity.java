/*
 * Shows one phrase with its author and lets the user save it as a favorite, share it, copy it,
 * post it through the Facebook share dialog or send it to a fixed messaging app, with a banner ad
 * and an interstitial ad. The phrase arrives in one of two ways. It comes as a Parcelable in the
 * launching intent, or, when a TYPE extra is present, a background loader asks JsonDataReader for
 * the day's phrase or a random one. Every button handler reads the shared phrase field, so
 * setupButtons and setupPhraseTextViews run only after that field is set, in onCreate or in
 * onLoadFinished. The interstitial requested at creation is shown, if it has loaded, when the user
 * leaves through back or up.
 */
package mobi.brinerix.brinerix_messages_app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import mobi.brinerix.brinerix_messages_app.data.PhraseUpdateService;
import mobi.brinerix.brinerix_messages_app.datareader.JsonDataReader;
import mobi.brinerix.brinerix_messages_app.model.Phrase;

public class PhraseDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Phrase> {

    /**
     * Intent extra keys. PHRASE carries a Parcelable Phrase. TYPE carries DAY_PHRASE or
     * RANDOM_PHRASE, and when it is present the activity loads the phrase itself.
     */
    public static final String PHRASE = "phrase";
    public static final String TYPE = "type";
    public static final String DAY_PHRASE = "day_phrase";
    public static final String RANDOM_PHRASE = "random_phrase";
    /**
     * Id of the single loader this activity registers with its support loader manager.
     */
    public static final int LOADER_ID = 200;

    /**
     * Receives the activity results that onActivityResult forwards for the Facebook SDK.
     */
    private CallbackManager callbackManager;

    private TextView phraseTextView;
    private TextView authorTextView;
    private ImageButton favoritePhraseImageButton;
    private ImageButton shareButton;
    private ImageButton copyButton;
    private ImageButton facebookButton;
    private ImageButton whatsappButton;
    private ProgressBar loadingIndicator;

    /**
     * Null until it is set from the intent or by onLoadFinished. The click handlers read it at
     * click time, so the buttons are wired only once it holds a phrase.
     */
    private Phrase phrase;
    /**
     * Taken from the TYPE extra. The loader's background thread also reads it to choose which
     * phrase to fetch.
     */
    private String type;

    InterstitialAd mInterstitialAd;

    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phrase_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The banner is created in code and added to the layout's adView container, and its unit
        // id comes from string resources.
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.banner));
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        LinearLayout layout = (LinearLayout)findViewById(R.id.adView);
        layout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // A null type means the caller passed a ready Phrase under PHRASE instead.
        type = getIntent().getStringExtra(PhraseDetailActivity.TYPE);

        phraseTextView = (TextView) findViewById(R.id.phrase_tv);
        authorTextView = (TextView) findViewById(R.id.author_tv);
        favoritePhraseImageButton = (ImageButton) findViewById(R.id.favorite_phrase_image_button);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        copyButton = (ImageButton) findViewById(R.id.copyButton);
        facebookButton = (ImageButton) findViewById(R.id.facebookButton);
        whatsappButton = (ImageButton) findViewById(R.id.whatsAppButton);

        loadingIndicator = (ProgressBar) findViewById(R.id.pb_loading_indicator);

        // With a type, the text views stay empty behind the progress bar until onLoadFinished
        // fills them.
        if (type != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        } else {
            phrase = getIntent().getParcelableExtra(PhraseDetailActivity.PHRASE);
            setupButtons();
            setupPhraseTextViews();
        }

        // Requested once here and shown, if ready, when the user leaves through back or up.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticial));
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Sets the favorite icon from the current state and wires all five buttons; phrase must be
     * non-null.
     */
    public void setupButtons() {
        // isFavorite is a nullable number, and both null and 0 mean not a favorite.
        if (phrase.getIsFavorite() != null && phrase.getIsFavorite() != 0) {
            favoritePhraseImageButton.setImageResource(R.drawable.ic_priority);
        } else {
            favoritePhraseImageButton.setImageResource(R.drawable.ic_not_priority);
        }

        favoritePhraseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked at click time, so repeated taps alternate between removing
                // and saving.
                if (phrase.getIsFavorite() != null && phrase.getIsFavorite() != 0) {
                    favoritePhraseImageButton.setImageResource(R.drawable.ic_not_priority);
                    phrase.setIsFavorite(0);
                    // The local copy is keyed by the phrase's server id, which is converted to an
                    // int here.
                    PhraseUpdateService.deletePhrase(v.getContext(), Integer.valueOf(phrase.getId().toString()));
                    Toast.makeText(v.getContext(), R.string.favorites_removed, Toast.LENGTH_SHORT).show();
                } else {
                    favoritePhraseImageButton.setImageResource(R.drawable.ic_priority);
                    phrase.setIsFavorite(1);
                    // Columns for the local favorites row. id_in_server ties the row back to this
                    // phrase so deletePhrase can remove it later.
                    ContentValues cv = new ContentValues();
                    cv.put("id_in_server", Integer.valueOf(phrase.getId().toString()));
                    cv.put("phrase", phrase.getPhrase());
                    cv.put("author", phrase.getAuthor());
                    cv.put("category", phrase.getCategory());
                    PhraseUpdateService.insertPhrase(v.getContext(), cv);
                    Toast.makeText(v.getContext(), R.string.favorites_added, Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePicker();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyMessageToClipboard();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the Facebook dialog can't show link content, the generic share chooser is
                // used instead.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("http://messages-app.example"))
                            .setQuote(phrase.getPhrase())
                            .build();
                    shareDialog.show(content);
                } else {
                    showSharePicker();
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names one app's package. If no activity handles it, startActivity
                // throws and the generic chooser is shown instead.
                try {
                    Intent waIntent = new Intent();
                    waIntent.setAction(Intent.ACTION_SEND);
                    waIntent.putExtra(Intent.EXTRA_TEXT, phrase.getPhrase());
                    waIntent.setType("text/plain");
                    waIntent.setPackage("com.whatsapp");
                    startActivity(waIntent);
                } catch (Exception e) {
                    showSharePicker();
                }
            }
        });
    }

    public void setupPhraseTextViews() {
        phraseTextView.setText(phrase.getPhrase());
        authorTextView.setText(phrase.getAuthor());
    }

    /**
     * Wraps a plain-text send intent in a chooser so the user picks the target app; the chooser
     * title is a string resource followed by a colon.
     */
    private void showSharePicker() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, phrase.getPhrase());
        shareIntent.setType("text/plain");
        Intent sharePickerIntent = Intent.createChooser(shareIntent, getResources().getString(R.string.choose_share) + ":");
        startActivity(sharePickerIntent);
    }

    /**
     * Puts the phrase on the system clipboard as plain text, labeled with the message string
     * resource, and confirms it with a toast.
     */
    private void copyMessageToClipboard(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getResources().getString(R.string.message), phrase.getPhrase());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.phrase_in_clipboard, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook SDK complete flows it started from this
        // activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes the screen and shows the interstitial if it has loaded.
        if (id == android.R.id.home) {
            this.finish();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Phrase> onCreateLoader(int id, final Bundle args) {
        return new AsyncTaskLoader<Phrase>(this) {

            @Override
            protected void onStartLoading() {
                // Nothing is cached, so each start of the loader reads the phrase again.
                forceLoad();
            }

            @Override
            public Phrase loadInBackground() {
                JsonDataReader jsonDataReader = new JsonDataReader(getContext());
                // If type matches neither constant, this empty Phrase is returned.
                Phrase phrase = new Phrase();

                if (type.equals(PhraseDetailActivity.DAY_PHRASE)){
                    phrase = jsonDataReader.getDayPhrase();
                } else if (type.equals(PhraseDetailActivity.RANDOM_PHRASE)){
                    phrase = jsonDataReader.getRandomPhrase();
                }

                return phrase;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Phrase> loader, Phrase phrase) {
        this.phrase = phrase;
        setupButtons();
        setupPhraseTextViews();
        // INVISIBLE hides the indicator but keeps its space in the layout.
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Phrase> loader) {

    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial if it is ready, then lets the default back handling close the
        // activity.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.onBackPressed();
    }
}
