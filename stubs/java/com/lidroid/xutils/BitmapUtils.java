/* Stand-in for xUtils 2's BitmapUtils: shows an image file in an ImageView, decoded by BitmapFactory. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtils {
    public BitmapUtils(Context context) {}

    public void display(ImageView container, String path) {
        container.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    /** Nothing is cached: display always reads the file. */
    public void clearCache() {}
}
