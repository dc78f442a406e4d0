/*
 * Stand-in (see VK): sends a method call by HTTP GET to <base>/<method>?v=<version>&access_token=<token>,
 * where base is the system property vk.api.url (default https://api.vk.com/method), and hands the
 * body to the parser. A non-2xx answer throws VKApiException.
 */
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class VKApiManager {
    public static final String PROP_API_URL = "vk.api.url";

    private final VKApiConfig config;
    /** The signed-in session's token, set by VK on login. */
    String accessToken;

    VKApiManager(VKApiConfig config) {
        this.config = config;
    }

    public VKApiConfig getConfig() {
        return config;
    }

    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser)
            throws InterruptedException, IOException, VKApiException {
        String url = System.getProperty(PROP_API_URL, "https://api.vk.com/method") + "/" + call.method
                + "?v=" + URLEncoder.encode(call.version, "UTF-8")
                + (accessToken == null ? "" : "&access_token=" + URLEncoder.encode(accessToken, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new VKApiException(call.method + " failed: HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return parser.parse(new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
