/*
 * Runs whole sessions under Robolectric: a director screen serves on a loopback port, camera
 * screens connect to it, and each test acts on one side's views and waits for the other side to
 * react. It covers position choice and refusal, the read timeout, tally lights driven by a test
 * switcher, the four call outcomes, the lock, teardown of cameras and directors, and the
 * director's status bar. Because replies travel over real sockets, checks poll with
 * TestHost.waitFor or settles rather than asserting at once.
 */
package com.selsatix.tallyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatix.tallyapp.activity.CameraActivity;
import com.selsatix.tallyapp.activity.DirectorActivity;
import com.selsatix.tallyapp.broadcastReceiver.TimerReceiver;
import com.selsatix.tallyapp.socket.AudioTrackThread;
import com.selsatix.tallyapp.toolUtils.ByteManager;
import com.selsatix.tallyapp.toolUtils.ToJsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import nscaster.NSCaster;

/**
 * The Camera and Director screens against each other over a real loopback socket.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * The application context, which is also passed to TestHost.setUp before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
    }

    @Test
    public void cameraTakesAFreePositionAndATakenOneIsRefused() throws Exception {
        // Four positions, with no switcher host and port 0.
        ActivityController<DirectorActivity> director = TestHost.director(4, null, 0);
        // Cameras connect to the port the director registered over NSD.
        int port = TestHost.registeredPort(context);
        ActivityController<CameraActivity> first = TestHost.camera(port);
        // The latest dialog right after each camera opens is taken as that camera's position
        // dialog.
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        ActivityController<CameraActivity> second = TestHost.camera(port);
        Dialog secondDialog = ShadowDialog.getLatestDialog();
        // With nothing taken yet, all four positions are offered in order.
        assertEquals(Arrays.asList("1", "2", "3", "4"), TestHost.offered(secondDialog));

        // The second camera takes 2 first, so the first camera will find it taken.
        TestHost.pick(secondDialog, "2");
        final TextView ring = second.get().findViewById(R.id.ring_status);
        TestHost.waitFor(() -> ring.getText().length() > 0);
        // The camera shows the connect text followed by its position number, here 2.
        assertEquals(context.getString(R.string.connectNsc) + "2", ring.getText().toString());
        // A director cell turns clickable once its position is held; cell 1 stays unclickable
        // because no camera holds it.
        TestHost.waitFor(() -> TestHost.cell(director.get(), "2").isClickable());
        assertFalse(TestHost.cell(director.get(), "1").isClickable());

        // The first camera asks for 2, which is already held, so it gets the positionStatus toast
        // and a fresh dialog that offers only 1, 3 and 4.
        TestHost.pick(firstDialog, "2");
        Dialog fresh = TestHost.positionDialog(secondDialog);
        assertEquals(context.getString(R.string.positionStatus), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1", "3", "4"), TestHost.offered(fresh));

        // Back in the position dialog gives up choosing and finishes that camera's screen.
        fresh.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void aCameraThatHearsNothingForTheReadTimeoutIsClosed() throws Exception {
        ActivityController<DirectorActivity> director = TestHost.director(4, null, 0);
        ActivityController<CameraActivity> camera = TestHost.camera(TestHost.registeredPort(context));
        // Nothing comes while the position dialog waits, and the socket's read timeout is 30 s.
        Thread.sleep(25000);
        // The 25 s sleep plus this polling cover the 30 s timeout; the camera has to finish on its
        // own, with no action from the test.
        TestHost.waitFor(() -> camera.get().isFinishing());
        director.pause().stop().destroy();
    }

    @Test
    public void tallyLightFollowsTheSwitchersProgramAndPreview() throws Exception {
        // A test switcher on a free port that takes the password secret; the light checks below
        // read cut(a, b) as program a and preview b.
        NSCaster nscaster = new NSCaster(0, "secret");
        try {
            // Camera 1 is on program and 3 on preview, so camera 2 is in neither.
            nscaster.cut(1, 3);
            // This director gets the switcher's loopback host and port instead of null and 0.
            ActivityController<DirectorActivity> director = TestHost.director(4, "127.0.0.1", nscaster.getPort());
            CameraActivity camera = TestHost.positioned(TestHost.registeredPort(context), "2").get();
            ImageView light = camera.findViewById(R.id.camera_lights);
            // Camera 2 starts gray because it is on neither program nor preview.
            TestHost.waitFor(() -> light.getDrawable() != null && TestHost.drawable(light) == R.drawable.camera_gray_lights);
            nscaster.cut(2, 3);
            // The light turns red once camera 2 is the first argument, the program camera.
            TestHost.waitFor(() -> TestHost.drawable(light) == R.drawable.camera_red_lights);
            nscaster.cut(3, 2);
            // The light turns green once camera 2 is only on preview.
            TestHost.waitFor(() -> TestHost.drawable(light) == R.drawable.camera_green_lights);
            director.pause().stop().destroy();
        } finally {
            // In finally, so the test switcher stops even when a wait fails.
            nscaster.stop();
        }
    }

    /** The director's cell of camera 1, looked up anew: the grid rebuilds its cells on each change. */
    private static CheckBox cell(ActivityController<DirectorActivity> director) {
        return TestHost.cell(director.get(), "1");
    }

    @Test
    public void callsAreAcceptedRejectedCancelledAndEndedFromEitherSide() throws Exception {
        ActivityController<DirectorActivity> director = TestHost.director(4, null, 0);
        // The camera takes position 1, so the director's cell 1 is the one that reacts.
        CameraActivity camera = TestHost.positioned(TestHost.registeredPort(context), "1").get();
        CheckBox call = camera.findViewById(R.id.camera_call_checkbox);

        // a request flashes the camera's box and blinks the director's cell; a tap on the cell accepts
        call.performClick();
        // A flash shows as the box going unchecked and then checked again.
        TestHost.waitFor(() -> !call.isChecked());
        TestHost.waitFor(() -> call.isChecked());
        // The blink shows the same way: the cell goes checked, then unchecked.
        TestHost.waitFor(() -> cell(director).isChecked());
        TestHost.waitFor(() -> !cell(director).isChecked());
        // A tap on the blinking cell accepts the pending call.
        cell(director).performClick();
        // Uses settles rather than waitFor, so a flash or blink still running would flip the state
        // and fail the check.
        settles(() -> call.isChecked() && cell(director).isChecked());

        // the camera ends it
        call.performClick();
        settles(() -> !call.isChecked() && !cell(director).isChecked());

        // a long press rejects
        call.performClick();
        // Waits until the request reaches the director before the long press.
        TestHost.waitFor(() -> cell(director).isChecked());
        cell(director).performLongClick();
        settles(() -> !call.isChecked() && !cell(director).isChecked());

        // a tap on the pending box cancels
        call.performClick();
        // Waits for the director's cell, so the cancel is sent while the call is still pending
        // there.
        TestHost.waitFor(() -> cell(director).isChecked());
        call.performClick();
        settles(() -> !call.isChecked() && !cell(director).isChecked());

        // the director opens a call and ends it
        cell(director).performClick();
        settles(() -> call.isChecked());
        cell(director).performClick();
        settles(() -> !call.isChecked());
        director.pause().stop().destroy();
    }

    @Test
    public void lockDisablesTheBoxesAndBackOnBothScreens() throws Exception {
        ActivityController<DirectorActivity> director = TestHost.director(4, null, 0);
        CameraActivity camera = TestHost.positioned(TestHost.registeredPort(context), "1").get();
        // One back key-down event, used on both screens.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Locking the director disables its all and mute boxes, shows the lock image over the
        // grid, and makes back do nothing.
        director.get().findViewById(R.id.checkbox_lock).performClick();
        assertFalse(director.get().findViewById(R.id.dir_all_checkBox).isEnabled());
        assertFalse(director.get().findViewById(R.id.dir_mute_checkBox).isEnabled());
        assertEquals(View.VISIBLE, director.get().findViewById(R.id.iv_recyclerview_lock).getVisibility());
        director.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(director.get().isFinishing());

        // Locking the camera disables call and talk but leaves hands-free enabled, and back does
        // nothing there either.
        camera.findViewById(R.id.checkbox_lock).performClick();
        assertFalse(camera.findViewById(R.id.camera_call_checkbox).isEnabled());
        assertFalse(camera.findViewById(R.id.camera_talk_checkbox).isEnabled());
        assertTrue(camera.findViewById(R.id.camera_handsfree_checkbox).isEnabled());
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(camera.isFinishing());

        // A second click unlocks: call is enabled again and back now finishes the camera.
        camera.findViewById(R.id.checkbox_lock).performClick();
        assertTrue(camera.findViewById(R.id.camera_call_checkbox).isEnabled());
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(camera.isFinishing());

        // Unlocking hides the lock image with GONE, and back then finishes the director.
        director.get().findViewById(R.id.checkbox_lock).performClick();
        assertTrue(director.get().findViewById(R.id.dir_all_checkBox).isEnabled());
        assertEquals(View.GONE, director.get().findViewById(R.id.iv_recyclerview_lock).getVisibility());
        director.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(director.get().isFinishing());
        director.pause().stop().destroy();
    }

    @Test
    public void aCameraThatLeavesFreesItsPositionAndADirectorThatLeavesStopsServing() throws Exception {
        // Number of audio playing threads before the test, so the end can check that none from
        // this test remain.
        long playing = players();
        ActivityController<DirectorActivity> director = TestHost.director(4, null, 0);
        int port = TestHost.registeredPort(context);
        ActivityController<CameraActivity> leaving = TestHost.positioned(port, "3");
        ActivityController<CameraActivity> staying = TestHost.positioned(port, "1");
        // Position 3 counts as held once its cell is clickable.
        TestHost.waitFor(() -> TestHost.cell(director.get(), "3").isClickable());

        // Back on the camera, then the end of its lifecycle, as when a user leaves.
        leaving.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        leaving.pause().stop().destroy();
        // Leaving frees 3, so its cell stops being clickable, while cell 1, still held, stays
        // clickable.
        TestHost.waitFor(() -> !TestHost.cell(director.get(), "3").isClickable());
        assertTrue(TestHost.cell(director.get(), "1").isClickable());
        ActivityController<CameraActivity> choosing = TestHost.camera(port);
        // The free positions come as 2, 4 and then 3: the freed one is listed after those never
        // taken.
        assertEquals(Arrays.asList("2", "4", "3"), TestHost.offered(ShadowDialog.getLatestDialog()));

        // A connection that is reset, not closed, frees its position too; replies carry their text.
        try (Socket reset = new Socket("127.0.0.1", port)) {
            // Plays a camera without the app by writing a framed setCameraPosition request for 2
            // straight to the socket.
            byte[] frame = TestHost.frame(ToJsonUtils.request("setCameraPosition", "2"));
            reset.getOutputStream().write(frame);
            DataInputStream in = new DataInputStream(reset.getInputStream());
            // Reads the 5-byte head into frame, reused as a buffer; bytes 1 to 4 hold the body
            // length, lowest byte first, e.g. 10 0 0 0 gives 10.
            in.readFully(frame, 0, 5);
            byte[] reply = new byte[ByteManager.bytesToInt(frame, 1)];
            in.readFully(reply);
            // The body is decoded as UTF-8 and must contain the success text.
            assertTrue(new String(reply, "UTF-8").contains("成功"));
            TestHost.waitFor(() -> TestHost.cell(director.get(), "2").isClickable());
            // Linger on with timeout 0 makes close send a TCP reset instead of a normal close.
            reset.setSoLinger(true, 0);
        }
        // The reset frees position 2.
        TestHost.waitFor(() -> !TestHost.cell(director.get(), "2").isClickable());

        // The director leaves by back, then ends its lifecycle.
        director.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        director.pause().stop().destroy();
        // Cameras are told that the director is gone, even one that sends nothing.
        TestHost.waitFor(() -> choosing.get().isFinishing() && staying.get().isFinishing());
        // The cameras are torn down only after both have finished.
        staying.pause().stop().destroy();
        choosing.pause().stop().destroy();
        // No audio playing thread started here outlives the screens.
        TestHost.waitFor(() -> players() <= playing);
        // Each receiver still registered must be a TimerReceiver, so the battery, time and network
        // receivers of both screens must be gone.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertTrue(registered.broadcastReceiver instanceof TimerReceiver);
        }
        // Waits until a connect to the old port is refused, which shows the server socket is
        // closed.
        TestHost.waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        });
        // registeredPort must throw once no NSD registration is left.
        try {
            TestHost.registeredPort(context);
            fail("the director is still registered over NSD");
        } catch (RuntimeException unregistered) {
            // no registration is left
        }
    }

    @Test
    public void directorStatusBarFollowsBatteryClockNetworkAndCarrier() throws Exception {
        ActivityController<DirectorActivity> controller = TestHost.director(4, null, 0);
        DirectorActivity director = controller.get();
        // The carrier name shown matches the app's carrier string resource.
        assertEquals(context.getString(R.string.ChinaUnicom), ((TextView) director.findViewById(R.id.ProvidersName_tv)).getText().toString());

        // Level 37 of scale 50 is 37 * 100 / 50 = 74, shown as 74%.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        TestHost.idle();
        assertEquals("74%", ((TextView) director.findViewById(R.id.battery_tv)).getText().toString());

        ((TextView) director.findViewById(R.id.Time_tv)).setText("");
        // Time_tv was cleared first, so the expected text can only come from this tick.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestHost.idle();
        Calendar now = Calendar.getInstance();
        // Minutes under 10 get a leading zero and hours don't, e.g. 9:05 or 14:30.
        String minute = now.get(Calendar.MINUTE) < 10 ? ":0" : ":";
        assertEquals(now.get(Calendar.HOUR_OF_DAY) + minute + now.get(Calendar.MINUTE), ((TextView) director.findViewById(R.id.Time_tv)).getText().toString());

        ImageView network = director.findViewById(R.id.internet_img);
        NetworkInfo wifiDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // With Wi-Fi disconnected the mobile icon shows.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiDown));
        TestHost.idle();
        assertEquals(R.drawable.mobile, TestHost.drawable(network));

        NetworkInfo wifiUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // With Wi-Fi connected the wifi icon shows.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiUp));
        TestHost.idle();
        assertEquals(R.drawable.wifi, TestHost.drawable(network));

        // The connectivity manager also reports Wi-Fi up, and the connection has a BSSID and 0%
        // signal, so the RSSI broadcast that follows shows the weakest wifi icon.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiUp);
        WifiInfo weak = ShadowWifiInfo.newInstance();
        shadowOf(weak).setBSSID("00:11:22:33:44:55");
        ShadowWifiManager.setSignalLevelInPercent(0f);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(weak);
        context.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        TestHost.idle();
        assertEquals(R.drawable.wifi_min, TestHost.drawable(network));
        controller.pause().stop().destroy();
    }

    /** How many audio playing threads are alive. */
    private static long players() {
        // Matches threads by type among all live threads.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof AudioTrackThread).count();
    }

    /** Waits for the state, then checks that it stays: no flash or blink is left running. */
    private static void settles(BooleanSupplier state) throws InterruptedException {
        TestHost.waitFor(state);
        // The 1200 ms pause lets any flash or blink still scheduled change the state before it is
        // checked again.
        Thread.sleep(1200);
        // Runs pending main-looper work, so such changes are applied before the final check.
        TestHost.idle();
        assertTrue(state.getAsBoolean());
    }
}
