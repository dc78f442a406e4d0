/*
 * Loads the account SDK's images into image views. Paths are android_asset://<file in assets>;
 * autoMirrored makes the image flip when its view is laid out right to left.
 */
package com.obterex.sdk.img_loader;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImgLoader {
    private static final String TAG = "[img-loader]";
    private static final String ASSET = "android_asset://";
    private final String path;
    private boolean autoMirrored;

    private ImgLoader(String path) {
        this.path = path;
    }

    public static ImgLoader load(String path) {
        return new ImgLoader(path);
    }

    public ImgLoader asDrawable() {
        return this;
    }

    public ImgLoader autoMirrored() {
        autoMirrored = true;
        return this;
    }

    public void into(ImageView view) {
        try (InputStream in = view.getContext().getAssets().open(path.substring(ASSET.length()))) {
            BitmapDrawable drawable = new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
            drawable.setAutoMirrored(autoMirrored);
            view.setImageDrawable(drawable);
        } catch (IOException e) {
            Log.w(TAG, "load " + path + " failed", e);
        }
    }
}
