/*
 * Holds the splash screen until an interstitial ad loads or three seconds pass, whichever comes
 * first, then opens MainActivity. The ad listener, the timer and the lifecycle methods share the
 * interstitialCanceled flag. Once the flag is true, an ad that loads late is no longer shown and
 * the next onResume goes straight to the main screen. When a shown ad is closed, onAdClosed opens
 * the main screen.
 */
package mobi.brinerix.brinerix_messages_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    InterstitialAd mInterstitialAd;
    /**
     * Set by the timer, by a load failure, by showing the ad or by onPause; once true, a
     * late-loaded ad is not shown on load.
     */
    boolean interstitialCanceled = false;
    Timer waitTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(!interstitialCanceled) {
                    waitTimer.cancel();
                    interstitialCanceled = true;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialCanceled = true;
                waitTimer.cancel();
                startMainActivity();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                startMainActivity();
            }
        });

        requestNewInterstitial();

        waitTimer = new Timer();
        // The timer task runs on a background thread, so it sets the flag there and posts the
        // screen change to the UI thread.
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                interstitialCanceled = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                });
            }
        }, 3000);
    }

    private void startMainActivity() {
        // After a shown ad both onResume and onAdClosed get here; only the first opens the main
        // screen.
        if (isFinishing()) {
            return;
        }
        Intent startMainActivityIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(startMainActivityIntent);
        finish();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // Stops the countdown and sets the flag, so a later load won't show the ad and the next
        // onResume opens the main screen.
        waitTimer.cancel();
        interstitialCanceled = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An ad that finished loading while the screen was paused is shown on return; otherwise a
        // cancelled wait goes straight on.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (interstitialCanceled){
            startMainActivity();
        }
    }
}
