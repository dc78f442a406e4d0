/*
 * The image loader's shared parts: the decoder, and the one image cache, a BaseCache over a
 * DiskLruCache in the app's cache folder ("kg_img", at most 50 MiB), created on first use.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.cache.DiskLruCache;
import com.lorlabex.tools.imgloader.interfaces.ICache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class ImgLoader {
    private static final String DISK_CACHE_DIR = "kg_img";
    private static final long DISK_CACHE_SIZE = 50L * 1024 * 1024;
    private static final Decoder DECODER = new Decoder();
    private static ICache sCache;

    private ImgLoader() {
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static synchronized ICache getCache() {
        if (sCache == null) {
            sCache = new Cache();
        }
        return sCache;
    }

    private static final class Cache extends BaseCache {
        // Runs inside BaseCache's constructor, so it uses only static values.
        @Override
        public DiskLruCache initDiskCache() throws Exception {
            return DiskLruCache.open(new File(KGTools.getAppContext().getCacheDir(), DISK_CACHE_DIR), DISK_CACHE_SIZE);
        }
    }

    public static final class Decoder {
        /**
         * Decodes the image at fd's position at config, sampled down by the largest power of two
         * that keeps it at least width x height (no sampling when either is 0). The first pass
         * reads only the bounds; the stream over fd is rewound for the second. fd stays open.
         */
        public Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int width, int height) throws IOException {
            FileInputStream in = new FileInputStream(fd);
            long start = in.getChannel().position();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);
            int sample = 1;
            if (width > 0 && height > 0) {
                while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            opts.inPreferredConfig = config;
            in.getChannel().position(start);
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }
}
