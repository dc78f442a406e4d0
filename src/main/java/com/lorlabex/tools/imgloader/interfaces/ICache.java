/*
 * The image cache's operations: files kept on disk by hash, downloads into them, decoding them,
 * and the shared memory cache of bitmaps.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

public interface ICache {
    File findFileFromDisk(String hash);

    void loadFileFromNet(Request request, String hash);

    Bitmap loadBitmapFromDisk(Request request, String hash);

    void addToMemoryCache(String key, Bitmap bmp);

    Bitmap getFromMemoryCache(String key);

    Bitmap removeFromMemoryCache(String key);

    void clearAllMemoryCache();

    File getDiskCacheDir();
}
