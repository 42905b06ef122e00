package com.dorrobex.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.deepe.common.resource.ResourceLocation;

/**
 * Reads images from where they live and hands them back on the main thread.
 */
public class ImageLoader {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * The callback is posted, so it never runs before this method returns. An image that can't be
     * read gets no callback.
     */
    public void load(ResourceLocation location, final ImageCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeFile(location.getPath());
        if (bitmap == null) {
            return;
        }
        final BitmapDrawable image = new BitmapDrawable(context.getResources(), bitmap);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onImageLoaded(image);
            }
        });
    }

}
