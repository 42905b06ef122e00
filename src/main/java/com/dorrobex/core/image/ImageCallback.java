/*
 * Lets ImageLoader hand a decoded image back on the main thread.
 */
package com.dorrobex.core.image;

import android.graphics.drawable.Drawable;

public interface ImageCallback {

    void onImageLoaded(Drawable image);

}
