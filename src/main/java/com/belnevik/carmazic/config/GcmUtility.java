package com.belnevik.carmazic.config;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Registers this install for push messages as soon as it is made, then broadcasts
 * "com.belnevik.carmazic.REGISTER" with "status" UrlConfig.STATUS_SUCCESS (online) or
 * STATUS_FAILED (offline).
 */
public class GcmUtility {
    public static final String ACTION_REGISTER = "com.belnevik.carmazic.REGISTER";

    private final Context context;
    private final AsyncTask<Void, Void, Integer> registerTask;

    public GcmUtility(Context context) {
        this.context = context;
        registerTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ServerUtilities.register();
                    return UrlConfig.STATUS_SUCCESS;
                } catch (IOException e) {
                    return UrlConfig.STATUS_FAILED;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                GcmUtility.this.context.sendBroadcast(new Intent(ACTION_REGISTER).putExtra("status", (int) status));
            }
        }.execute();
    }

    /**
     * Stops a registration still under way; its status is then never broadcast.
     */
    public void cleanup() {
        registerTask.cancel(true);
    }
}
