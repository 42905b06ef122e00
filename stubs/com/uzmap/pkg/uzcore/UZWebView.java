package com.uzmap.pkg.uzcore;

import android.app.Activity;

/**
 * Stand-in for the hybrid-app engine's web view, which the engine itself provides and which
 * cannot be had here. It only holds the Activity that shows it, for the modules living in it.
 */
public class UZWebView {

    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
