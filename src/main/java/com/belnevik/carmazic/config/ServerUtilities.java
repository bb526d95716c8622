package com.belnevik.carmazic.config;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the server's notification service. Both calls block, so they run off the main thread.
 */
public final class ServerUtilities {
    /**
     * The GCM project the server sends this app's messages through.
     */
    public static final String SENDER_ID = "carmazic";

    private ServerUtilities() {
    }

    /**
     * Registers this install with GCM and hands its registration id to the server, which then
     * knows whose messages this device sends and where to push the ones for it.
     */
    public static String register() throws IOException {
        String regId = GoogleCloudMessaging.getInstance(MyApplication.getAppContext()).register(SENDER_ID);
        post(UrlConfig.getGCMRegistrationUrl(), UrlConfig.PARAM_REG_ID, regId);
        return regId;
    }

    /**
     * Sends a chat message to the dealer toDid, or to every dealer for "*". Registering first makes
     * sure the server knows the sender. Throws when the server does not take it.
     */
    public static void send(String message, String toDid) throws IOException {
        post(UrlConfig.getNotificationsApiUrl(), UrlConfig.PARAM_MSG, message, UrlConfig.PARAM_TO, toDid,
                UrlConfig.PARAM_REG_ID, register());
    }

    /**
     * Posts the name/value pairs as a form; any answer but 200 throws.
     */
    private static void post(String url, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(MyApplication.getVolleytimeout());
            conn.setReadTimeout(MyApplication.getVolleytimeout());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            conn.disconnect();
        }
    }
}
