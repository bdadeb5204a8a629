/*
 * Checks with Robolectric how the director screen opens without a switcher, and that crash
 * reporting logs at app start.
 */
package com.selsatix.tallyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.selsatix.tallyapp.activity.DirectorActivity;
import com.selsatix.tallyapp.simplecache.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.Socket;

/**
 * The Director screen as it opens, and the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectorScreenTest {

    @Test
    public void offlineDirectorShowsOneCellPerCameraAndServesOnTheRegisteredPort() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
        // Four camera positions, with a null switcher host and port 0.
        ActivityController<DirectorActivity> controller = TestHost.director(4, null, 0);
        RecyclerView grid = controller.get().findViewById(R.id.directorRecyclerView);
        // The grid lays out its cells before they are counted.
        TestHost.idle();
        assertEquals(4, grid.getChildCount());
        // With no switcher, both program and preview are cached as -1 under pgm and pvw.
        assertEquals("-1", ACache.get(context).getAsString("pgm"));
        assertEquals("-1", ACache.get(context).getAsString("pvw"));

        int port = TestHost.registeredPort(context);
        assertTrue(port > 0);
        // Retries until a loopback connection succeeds, since the server may still be starting;
        // any connect error counts as not yet.
        TestHost.waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return socket.isConnected();
            } catch (Exception notYet) {
                return false;
            }
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void crashReportingStartsWithTheApp() {
        // Passes when the crash-reporting tag has logged anything, showing it started with the
        // application.
        assertFalse(ShadowLog.getLogsForTag("CrabSDK").isEmpty());
    }
}
