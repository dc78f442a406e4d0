/*
 * Exercises the image cache from ImgLoader.getCache against a local HttpServer. The server serves
 * a 40x20 PNG at /img.png, 302 redirects at /r1 and /r2, and 404 elsewhere; the hold latch can
 * stall /img.png to keep a download in flight. Each Request's callback appends the resulting File,
 * or null, to got, so tests check answers by their order. Tests cover storage under the given
 * hash, decoding at a smaller size, one shared download per hash, and the failure paths.
 */
package com.lorlabex.tools.imgloader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.ixlevia.shoot22.MainActivity;
import com.lorlabex.tools.imgloader.interfaces.ICache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BaseCacheTest {
    private HttpServer server;
    private String base;
    private byte[] png;
    /**
     * Server hits on /img.png, used to show that two requests for one hash cause a single
     * download.
     */
    private final AtomicInteger imgHits = new AtomicInteger();
    /**
     * When set, /img.png waits up to ten seconds for countDown before replying; the result of
     * await is ignored, so it replies after the timeout anyway.
     */
    private volatile CountDownLatch hold;
    /**
     * Synchronized because callbacks may run on download threads while the test thread reads.
     */
    private final List<File> got = Collections.synchronizedList(new ArrayList<>());
    private ICache cache;

    @Before
    public void setUp() throws IOException {
        Robolectric.buildActivity(MainActivity.class).setup();
        cache = ImgLoader.getCache();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool lets a stalled /img.png request coexist with other requests instead of
        // blocking the server's only thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = new byte[0];
        int code = 404;
        if (path.equals("/img.png")) {
            imgHits.incrementAndGet();
            try {
                if (hold != null) hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            code = 200;
            body = png;
        } else if (path.startsWith("/r")) { // /r1 -> /img.png, /r2 -> /r1
            code = 302;
            ex.getResponseHeaders().add("Location", base + (path.equals("/r2") ? "/r1" : "/img.png"));
        }
        // A length of -1 means no body; 0 would mean a chunked body of any length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Request request(String path) {
        // Asks for a 12x6 RGB_565 bitmap; the callback records only the file.
        return new Request(base + path, 12, 6, Bitmap.Config.RGB_565, (r, f) -> got.add(f));
    }

    @Test
    public void downloadsStoresUnderHashAndDecodesAtSize() throws Exception {
        Request r = request("/img.png");
        cache.loadFileFromNet(r, "h1");
        File file = got.get(0);
        assertEquals(new File(cache.getDiskCacheDir(), "h1"), file);
        assertEquals(file, cache.findFileFromDisk("h1"));
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));
        // 40x20 halves once to 20x10; halving again would go below 12x6
        Bitmap bmp = cache.loadBitmapFromDisk(r, "h1");
        assertEquals(20, bmp.getWidth());
        assertEquals(10, bmp.getHeight());
        assertEquals(Bitmap.Config.RGB_565, bmp.getConfig());

        // Memory-cache round trip: remove returns the same bitmap and leaves nothing behind.
        cache.addToMemoryCache("h1", bmp);
        assertSame(bmp, cache.getFromMemoryCache("h1"));
        assertSame(bmp, cache.removeFromMemoryCache("h1"));
        assertNull(cache.getFromMemoryCache("h1"));
    }

    @Test
    public void requestsForOneHashShareOneDownload() throws Exception {
        // The latch stalls the first download so the second request arrives while it is still in
        // flight.
        hold = new CountDownLatch(1);
        Thread first = new Thread(() -> cache.loadFileFromNet(request("/img.png"), "h2"));
        first.start();
        // Waits up to five seconds until the server has seen the first request.
        for (int i = 0; i < 100 && imgHits.get() == 0; i++) Thread.sleep(50);
        Thread second = new Thread(() -> cache.loadFileFromNet(request("/img.png"), "h2"));
        second.start();
        second.join(5000);
        // After five seconds the second request still has no answer, and neither has the first.
        assertTrue(got.isEmpty()); // the second request waits on the first's download
        hold.countDown();
        first.join(10000);
        assertEquals(2, got.size());
        assertNotNull(got.get(0));
        assertEquals(got.get(0), got.get(1));
        // Once released, both requests answer with the same file from a single server hit.
        assertEquals(1, imgHits.get());
    }

    @Test
    public void notFoundGivesNullAndOneRedirectIsFollowed() {
        Request notFound = request("/missing.png");
        cache.loadFileFromNet(notFound, "h3");
        assertNull(got.get(0));
        // A 404 answers null, marks the request for retry and leaves nothing on disk.
        assertTrue(notFound.mNeedRetry);
        assertNull(cache.findFileFromDisk("h3"));
        // leave the 302 to the cache's own single hop
        HttpURLConnection.setFollowRedirects(false);
        try {
            // /r1 succeeds through one redirect and is stored under h4; /r2 would need a second
            // hop, so it answers null.
            cache.loadFileFromNet(request("/r1"), "h4");
            cache.loadFileFromNet(request("/r2"), "h5");
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }
        assertEquals(cache.findFileFromDisk("h4"), got.get(1));
        assertNotNull(got.get(1));
        assertNull(got.get(2));
    }

    @Test
    public void aDownloadThatThrowsStillAnswersAndFreesTheHash() {
        // not an http URL: the download fails with a runtime error, not an IOException
        cache.loadFileFromNet(new Request("file:///img.png", 12, 6, Bitmap.Config.RGB_565, (r, f) -> got.add(f)), "h6");
        // Exactly one null answer even though the failure is not an IOException. The later
        // download under the same hash then succeeds, showing the hash was released.
        assertEquals(1, got.size());
        assertNull(got.get(0));
        cache.loadFileFromNet(request("/img.png"), "h6");
        assertEquals(cache.findFileFromDisk("h6"), got.get(1));
        assertNotNull(got.get(1));
    }
}
