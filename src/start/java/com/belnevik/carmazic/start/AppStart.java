package com.belnevik.carmazic.start;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Starts the app: `mvn -q test -Dtest=AppStart`. Robolectric is its host here, and the stand-in
 * server in stubs/ its backend. It opens the manifest's launcher activity, follows the activities
 * the app starts while the server's answers arrive, and prints each screen as the user sees it.
 * The name stays out of surefire's test patterns, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + BackendServer.shared().url());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = AppDriver.open(launch);
        while (true) {
            AppDriver.settle(3000);
            System.out.println(AppDriver.screen(screen));
            Intent next = AppDriver.nextStarted();
            if (next == null || next.getComponent() == null) {
                return;
            }
            screen = AppDriver.open(next);
        }
    }
}
