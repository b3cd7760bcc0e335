/*
 * Stand-in for the Facebook SDK (the Facebook app and its sign-in are not here): the dialog can
 * never show, so the app falls back to the share chooser.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    /** Never reached while canShow answers false. */
    public void show(ShareLinkContent content) {
    }
}
