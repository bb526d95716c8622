package com.belnevik.carmazic;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Each test talks to the stand-in server, reset to its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A token the stand-in's data file issues to Sharma Motors (dealer 1).
     */
    protected static final String TOKEN = "SHARMA0000000001";

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.shared();
        server.reset();
    }

    /**
     * As SplashActivity leaves it for a registered device.
     */
    protected void signIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("carmazic_token", TOKEN).commit();
    }
}
