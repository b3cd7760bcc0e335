/*
 * Stand-in for Google Mobile Ads (no ad service here): a banner that is never filled.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad is served, so the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
