/*
 * A size-bounded disk cache: each entry is one file, named by its key, in one folder. An edit
 * writes "<key>.tmp", which commit renames over the entry's file; while a key is being edited a
 * second edit gets null. When the files pass maxSize the least recently used are deleted. The use
 * order lives in memory and in the files' modified times, so a reopen keeps it.
 */
package com.lorlabex.tools.imgloader.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DiskLruCache {
    private static final String TMP = ".tmp";
    private final File directory;
    private final long maxSize;
    private long size;
    // key -> file length, least recently used first
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final Set<String> editing = new HashSet<>();

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        File[] files = directory.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (file.getName().endsWith(TMP)) {
                file.delete(); // an edit that never finished
            } else {
                cache.entries.put(file.getName(), file.length());
                cache.size += file.length();
            }
        }
        cache.flush();
        return cache;
    }

    /** @return an editor for key, or null while another edit of key is open */
    public synchronized Editor edit(String key) {
        return editing.add(key) ? new Editor(key) : null;
    }

    /** @return the committed file of key, marked as just used, or null */
    public synchronized File getFile(String key) {
        File file = new File(directory, key);
        if (entries.get(key) == null || !file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /** Applies the size bound; entries are plain files, so nothing else is pending. */
    public synchronized void flush() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            new File(directory, entry.getKey()).delete();
            size -= entry.getValue();
            it.remove();
        }
    }

    public File getDirectory() {
        return directory;
    }

    /** Writes one entry; it holds a single value, so every index means that value. */
    public final class Editor {
        private final String key;
        private final File tmp;
        private boolean committed;

        private Editor(String key) {
            this.key = key;
            this.tmp = new File(directory, key + TMP);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(tmp);
        }

        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                editing.remove(key);
                File file = new File(directory, key);
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    throw new IOException("cannot commit " + file);
                }
                Long old = entries.put(key, file.length());
                size += file.length() - (old == null ? 0 : old);
                committed = true;
                flush();
            }
        }

        public void abort() {
            synchronized (DiskLruCache.this) {
                editing.remove(key);
                tmp.delete();
            }
        }

        /** @return the entry's file once committed, else null */
        public File getOutputFile(int index) {
            return committed ? new File(directory, key) : null;
        }
    }
}
