/*
 * Shows a web page listing other apps in a WebView with its own progress bar, loaded from the URL
 * that AppApplication cached in preferences. Every link the page tries to follow is handed to
 * outside apps instead. Store detail and developer links with an id go to the store app through
 * market: URIs and fall back to the original URL if no app handles them, while all other links open
 * through ACTION_VIEW. A WebChromeClient drives the progress bar, and load errors, like links that
 * no installed app opens, are shown as a toast.
 */
package mobi.brinerix.brinerix_messages_app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class MoreAppsActivity extends AppCompatActivity {

    public static final String APP_PREFERENCES = "app_default";

    public static final String MORE_APPS_URL_PREFERENCES = "more_apps_url_preferences";

    private WebView mWebview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Activity activity = this;

        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        final ProgressBar pbar = (ProgressBar) findViewById(R.id.pB1);
        // The tint is applied only to the progress drawable, and SRC_IN keeps the drawable's shape
        // while replacing its colour.
        pbar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.blue_progress), PorterDuff.Mode.SRC_IN);

        mWebview = (WebView) findViewById(R.id.content);


        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("details") && url.contains("id=")) {
                    // The package name is the text after "id=", so ".../details?id=com.example"
                    // gives "com.example".
                    String[] urlArray = url.split("id=");
                    final String packageName = urlArray[1];
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        openLink(url);
                    }
                } else if (url.contains("developer") && url.contains("id=")) {
                    String[] urlArray = url.split("id=");
                    // For developer pages, the text after "id=" becomes the publisher name in a
                    // store search.
                    final String developerId = urlArray[1];
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:\"" + developerId + "\"")));

                    } catch (ActivityNotFoundException e) {
                        openLink(url);
                    }
                } else {
                    openLink(url);
                }
                // Returning true on every path means the WebView itself never follows a clicked
                // link, so the loaded page stays in place.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                // The cache is cleared after each finished page so the list is fetched again on
                // the next visit.
                view.clearCache(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, getResources().getString(R.string.load_page_error) + ": " + description, Toast.LENGTH_SHORT).show();
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears when a new load reports less than 100 and is hidden again at
                // exactly 100.
                if (progress < 100 && pbar.getVisibility() == ProgressBar.GONE) {
                    pbar.setVisibility(ProgressBar.VISIBLE);
                }
                pbar.setProgress(progress);
                if (progress == 100) {
                    pbar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setJavaScriptEnabled(true);

        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        // An empty string comes back when nothing was stored. AppApplication also stores an empty
        // string when its config had no URL.
        String moreAppsUrlPreference = preferences.getString(MORE_APPS_URL_PREFERENCES, "");

        mWebview.loadUrl(moreAppsUrlPreference);
    }

    private void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.load_page_error) + ": " + url, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The up arrow in the action bar just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
