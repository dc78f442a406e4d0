/*
 * Two-level image cache: a memory LruCache of bitmaps shared by all instances, and a per-instance
 * DiskLruCache that the subclass supplies through initDiskCache. loadFileFromNet downloads a URL
 * into the disk entry for a hash. Concurrent requests for the same hash are merged, so only the
 * first one downloads and every waiting request gets the same file, or null, through its
 * completion callback. loadBitmapFromDisk decodes a cached file at the request's size and config.
 * Every disk method returns or reports null when the disk cache could not be created.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.cache.DiskLruCache;
import com.lorlabex.tools.imgloader.interfaces.ICache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseCache implements ICache {
    /**
     * Stays null if initDiskCache threw; every disk method checks for this before use.
     */
    private DiskLruCache diskCache;
    /**
     * Maps each hash being downloaded to the requests waiting for it, the first of which runs the
     * download. It is created lazily and only touched inside the two synchronized methods.
     */
    private LinkedHashMap<String, List<Request>> currentNetTasks;
    //======================================MEMORY_CACHE=====================================
    private static LruCache<String,Bitmap> MEMORY_CACHE = new LruCache<String,Bitmap>((int)(Runtime.getRuntime().maxMemory()/1024/8)){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are in KiB to match the capacity, which is an eighth of the max heap in KiB.
            // For example, a 256 MiB heap gives 32768 KiB, and a 1000x1000 bitmap with 4000 row
            // bytes costs 4000*1000/1024 = 3906 KiB, so about eight such bitmaps fit.
            return (value.getRowBytes() * value.getHeight())/1024;
        }
    };

    //======================================abstract=====================================
    public abstract DiskLruCache initDiskCache() throws Exception;

    /**
     * Because initDiskCache runs inside this constructor, the subclass override runs before the
     * subclass's own field initializers. A failure is logged and leaves diskCache null instead of
     * failing construction.
     */
    protected BaseCache(){
        try{
            this.diskCache = this.initDiskCache();
        }catch (Exception e){
            KGLog.e("[sdk-log]", "[BaseCache]==> create disk cache failed", e);
        }
    }

//======================================disk cache=====================================
    @Override
    public File findFileFromDisk(String hash){
        if (this.diskCache != null && !TextUtils.isEmpty(hash)){
            return this.diskCache.getFile(hash);
        }
        KGLog.w("[sdk-log]", "[BaseCache|findFileFromDisk]==> not found file from disk");
        return null;
    }

    @Override
    public void loadFileFromNet(Request request, final String hash){
        // Even when no download can start, the callback is invoked with a null file so the caller
        // is not left waiting.
        if (this.diskCache == null || TextUtils.isEmpty(request.mImgPath) || TextUtils.isEmpty(hash)){
            KGLog.w("[sdk-log]", "[BaseCache|loadFileFromNet]==> unable load file from net, url: " + request.mImgPath);
            request.downloadCompleteCallback().complete(request, null);
            return;
        }
        // Only the request that creates the queue for this hash downloads; later ones are just
        // appended and are answered when dispenseDownloadResult runs for the hash.
        if (this.checkIsNewTaskAndAddToList(request, hash)) {
            DiskLruCache.Editor editor = null;
            try {
                // A null editor means no entry could be opened for writing; the request is then
                // answered with a null file.
                editor = this.diskCache.edit(hash);
                File file = null;
                if (editor == null){
                    KGLog.d("[sdk-log]", "[BaseCache|loadFileFromNet]==> read disk cache failed: " + request.mImgPath);
                    request.setRetryIfAllow();
                }else {
                    OutputStream os = editor.newOutputStream(0);
                    if (this.getStreamFromUrl(request.mImgPath, os)) {
                        editor.commit();
                    } else {
                        editor.abort();
                        request.setRetryIfAllow();
                    }
                    this.diskCache.flush();
                    // Whether the file is handed out depends on the mNeedRetry flag, not directly
                    // on the download result.
                    file = request.mNeedRetry ? null : editor.getOutputFile(0);
                }
                // Runs on both success and failure and removes the hash's queue, so a later
                // request for it starts a fresh download.
                this.dispenseDownloadResult(hash, file);
            } catch (Exception e) {
                KGLog.w("[sdk-log]", "[BaseCache|loadFileFromNet]==> " + request.toString(), e);
                // A failed edit is dropped and the waiting requests get null, so the hash can be
                // downloaded again.
                if (editor != null) {
                    editor.abort();
                }
                this.dispenseDownloadResult(hash, null);
            }
        }
    }

    /**
     * 判断是否是新任务 并添加到任务队列
     * @return 如果是新任务 返回true，已存在任务中 返回false
     * */
    private synchronized boolean checkIsNewTaskAndAddToList(Request request, final String hash){
        boolean result = false;
        if (this.currentNetTasks == null){
            this.currentNetTasks = new LinkedHashMap<>();
        }
        // For example, requests A then B for hash h: A creates the list [A] and returns true; B
        // finds it, making [A, B], and returns false.
        List<Request> list = this.currentNetTasks.get(hash);
        if (list == null){
            result = true;
            list = new ArrayList<>();
            list.add(request);
            this.currentNetTasks.put(hash, list);
        }else {
            list.add(request);
        }
        return result;
    }

    /**
     * 分发下载结果
     * */
    private synchronized void dispenseDownloadResult(final String hash, File file){
        if (this.currentNetTasks == null){
            return;
        }
        // Removing the list detaches it, so requests arriving after this point start a new queue;
        // the callbacks run while the lock is still held.
        List<Request> list = this.currentNetTasks.remove(hash);
        if (list == null || list.isEmpty()){
            KGLog.w("[sdk-log]", "[BaseCache|dispenseDownloadResult]==> not found task queue: " + hash);
            return;
        }
        // Every queued request, including the one that ran the download, receives the same File or
        // null.
        for (Request _request : list) {
            _request.downloadCompleteCallback().complete(_request, file);
        }
    }

    @Override
    public Bitmap loadBitmapFromDisk(Request request, final String hash){
        if (this.diskCache == null || TextUtils.isEmpty(hash)) {
            KGLog.w("[sdk-log]", "[BaseCache|loadBitmapFromDisk]==> unable load bitmap from disk cache, url: " + request.mImgPath);
            return  null;
        }
        File file = this.diskCache.getFile(hash);
        Bitmap bitmap = null;
        if (file != null)  {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                // Decodes straight from the file descriptor, using the request's bitmap config and
                // target width and height.
                bitmap = ImgLoader.getDecoder().decodeFD(is.getFD(), request.mBitmapConfig, request.width, request.height);
            } catch (Exception e) {
                KGLog.w("[sdk-log]", "[BaseCache|loadBitmapFromDisk]==> decode failed: " + request, e);
                bitmap = null;
            } finally {
                KGTools.closeIO(is);
            }
        }
        return  bitmap;
    }

    /**
     * Downloads the url into os, following a single 302 redirect.
     * */
    private boolean getStreamFromUrl(String _url, OutputStream os){
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream in = null;
        BufferedOutputStream bos = null;
        boolean result = false;
        try {
            conn = (HttpURLConnection) new URL(_url).openConnection();
            this.setConnection(conn);
            is = conn.getInputStream();
            // Only HTTP 200 is copied. A 302 gets one manual hop to its Location; any other code,
            // or a second 302, is logged and leaves the result false.
            int code = conn.getResponseCode();
            if(code == HttpURLConnection.HTTP_OK){
                in= new BufferedInputStream(is , 4096);//buffer
                bos = new BufferedOutputStream(os , 4096);//buffer
                byte[] buff=new byte[2048];
                int len = 0;
                // Copies in 2048-byte chunks until read returns -1 at end of stream.
                while ((len=in.read(buff)) != -1){
                    bos.write(buff , 0 , len);
                }
                result = true;
            }else if (code == HttpURLConnection.HTTP_MOVED_TEMP){
                String redirectUrl = conn.getHeaderField("Location");
                // The first connection and its stream are released before the redirect target is
                // opened.
                conn.disconnect();
                KGTools.closeIO(is);
                // A missing or empty Location header leaves result false without another request.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    URL url = new URL(redirectUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    this.setConnection(conn);
                    is = conn.getInputStream();
                    code = conn.getResponseCode();
                    if(code == HttpURLConnection.HTTP_OK) {
                        in = new BufferedInputStream(is, 4096);//buffer
                        bos = new BufferedOutputStream(os, 4096);//buffer
                        byte[] buff = new byte[2048];
                        int len = 0;
                        while ((len = in.read(buff)) != -1) {
                            bos.write(buff, 0, len);
                        }
                        result = true;
                    }else {
                        KGLog.w("[sdk-log]", "[BaseCache|getStreamFromUrl]==> redirect code: " + code +" ;url: " + url);
                    }
                }
            }else {
                KGLog.w("[sdk-log]", "[BaseCache|getStreamFromUrl]==> responseCode: " + code +" :url: " + _url);
            }
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[BaseCache|getStreamFromUrl]==> download failed: " + _url, e);
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Closes every stream, including the caller's os, so the caller must not write to it
            // afterwards.
            KGTools.closeIO(in, bos, os, is);
        }
        return result;
    }

    private void setConnection(HttpURLConnection conn) throws IOException {
        // Both timeouts are 7 seconds. connect() opens the connection here, before the caller
        // reads the stream and status.
        conn.setRequestMethod("GET");
        conn.setReadTimeout(7000);
        conn.setConnectTimeout(7000);
        conn.connect();
    }

    @Override
    public void addToMemoryCache(String key, Bitmap bmp){
        if (TextUtils.isEmpty(key) || bmp == null)
            return;
        // An existing usable bitmap under the key is kept, not replaced; a recycled one is dropped
        // by getFromMemoryCache, so the new one is stored.
        if (this.getFromMemoryCache(key) == null){
            MEMORY_CACHE.put(key , bmp);
        }
    }

    @Override
    public Bitmap getFromMemoryCache(String key){
        if (TextUtils.isEmpty(key))
            return null;
        Bitmap bitmap = MEMORY_CACHE.get(key);
        if (bitmap == null){
            return null;
        }
        // Recycled bitmaps are evicted on lookup, so callers never receive one that can no longer
        // be drawn.
        if (bitmap.isRecycled()){
            this.removeFromMemoryCache(key);
            return null;
        }
        return bitmap;
    }

    @Override
    public Bitmap removeFromMemoryCache(String key){
        if (TextUtils.isEmpty(key))
            return null;
        return MEMORY_CACHE.remove(key);
    }

    @Override
    public void clearAllMemoryCache(){
        // The memory cache is static, so this clears bitmaps cached through every instance.
        MEMORY_CACHE.evictAll();
    }

    @Override
    public File getDiskCacheDir(){
        if (this.diskCache == null){
            KGLog.w("[sdk-log]", "[BaseCache|getDiskCacheDir]==> diskCache init failed");
            return null;
        }
        return this.diskCache.getDirectory();
    }

}
