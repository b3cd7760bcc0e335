/*
 * Loads native ads in batches into one static stack and draws a given ad as a headline-only view
 * inside a placeholder. loadAds requests up to NUMBER_OF_ADS ads, and each ad that arrives is
 * pushed from the loader's callback. Because of this, the stack fills asynchronously and may still
 * be empty when a row wants an ad. Callers pop from adsStack and pass the ad to
 * displayUnifiedNativeAd.
 */
package mobi.brinerix.brinerix_messages_app.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Stack;

import mobi.brinerix.brinerix_messages_app.R;

/**
 * Keeps a stack of loaded native ads for the list's ad rows: loadAds asks for more, and each ad row
 * pops one and shows it through displayUnifiedNativeAd.
 */
public class UnifiedAdvancedAdsHelper {

    private static final int NUMBER_OF_ADS = 5;

    /**
     * Shared by every caller. Ads are pushed as they load, so the most recently loaded ad is on
     * top.
     */
    public static Stack<UnifiedNativeAd> adsStack = new Stack<>();

    public static void loadAds(Context context) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ad))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        adsStack.push(ad);
                    }
                })
                .build();
        // One request for up to five ads; fewer, or none, may arrive.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    public static void displayUnifiedNativeAd(FrameLayout adViewPlaceholder, UnifiedNativeAd ad) {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(adViewPlaceholder.getContext());
        TextView headlineView = new TextView(adViewPlaceholder.getContext());
        headlineView.setText(ad.getHeadline());
        adView.addView(headlineView);
        // The headline asset view is registered before setNativeAd, which binds the ad to the
        // views already registered on adView.
        adView.setHeadlineView(headlineView);
        adView.setNativeAd(ad);
        // Clears any earlier ad view, so a reused placeholder shows only this ad.
        adViewPlaceholder.removeAllViews();
        adViewPlaceholder.addView(adView);
    }
}
