package com.teltenor.com.utils;

/**
 * Server URLs. The setting "app.server" (a Java system property such as http://127.0.0.1:8089),
 * when set, replaces the scheme and host of every server URL the app calls; unset, URLs stay as
 * written.
 */
public class URLUtils {
    public static String downloadedVideos = "https://api.example/userApi/downloadedVideos";
    public static String paypalPaymentWebView = "https://api.example/userApi/paypal";

    public static String url(String url) {
        String server = System.getProperty("app.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", server);
    }
}
