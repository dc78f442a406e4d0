/*
 * One image load: the URL, the size and bitmap config to decode at, and the callback that gets the
 * downloaded file (or null). A failed download may be tried again MAX_RETRY times: setRetryIfAllow
 * sets mNeedRetry while tries remain; a caller that retries clears mNeedRetry first.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;

import java.io.File;

public class Request {
    private static final int MAX_RETRY = 2;

    public interface DownloadCompleteCallback {
        void complete(Request request, File file);
    }

    public final String mImgPath;
    public final int width;
    public final int height;
    public final Bitmap.Config mBitmapConfig;
    public boolean mNeedRetry;
    private int retries;
    private final DownloadCompleteCallback callback;

    public Request(String imgPath, int width, int height, Bitmap.Config config, DownloadCompleteCallback callback) {
        this.mImgPath = imgPath;
        this.width = width;
        this.height = height;
        this.mBitmapConfig = config;
        this.callback = callback;
    }

    public DownloadCompleteCallback downloadCompleteCallback() {
        return callback;
    }

    public void setRetryIfAllow() {
        mNeedRetry = retries < MAX_RETRY;
        if (mNeedRetry) {
            retries++;
        }
    }

    @Override
    public String toString() {
        return "Request{" + mImgPath + ", " + width + "x" + height + ", " + mBitmapConfig + ", retries=" + retries + "}";
    }
}
