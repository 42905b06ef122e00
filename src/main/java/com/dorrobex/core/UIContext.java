package com.dorrobex.core;

import android.content.Context;

import com.dorrobex.core.image.ImageLoader;

/**
 * What the engine hands its modules: the Android context the views live in, and the image loader.
 */
public class UIContext {

    private final Context context;
    private final ImageLoader imageLoader;

    public UIContext(Context context) {
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

}
