package com.quamelia.net;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    /** The portal's address: the system property quamelia.portal, else the real portal. */
    public static String getPortal() {
        return System.getProperty("quamelia.portal", "https://apps.mobile-portal.example");
    }

    private static final OkHttpClient client = new OkHttpClient();

    /** The body of a successful GET, null on any failure. */
    public static String executeGetRequest(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Log.w("NetUtils", "GET failed: " + url, e);
            return null;
        }
    }
}
