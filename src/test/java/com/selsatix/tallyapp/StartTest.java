/*
 * Drives MainActivity under Robolectric through its three start paths: the verification dialog
 * that gates the app by a device code, the list of switchers found by NSD, and the camera's
 * director picker. Each test first hands the application context to TestHost.setUp. For NSD,
 * TestHost.discovery and TestHost.resolve return the listener for a service type or service, and
 * the test calls it as if the network had answered. ShadowLooper.idleMainLooper then runs the UI
 * work that the callbacks posted before anything is asserted.
 */
package com.selsatix.tallyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatix.tallyapp.activity.CameraActivity;
import com.selsatix.tallyapp.activity.DirectorActivity;
import com.selsatix.tallyapp.activity.MainActivity;
import com.selsatix.tallyapp.toolUtils.ChooseDirDialog;
import com.selsatix.tallyapp.toolUtils.InputPswDialog;
import com.selsatix.tallyapp.toolUtils.VerificationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;

/**
 * The launcher: licence gate, director setup and camera join, with Robolectric's shadows playing
 * Wi-Fi, NSD, the clipboard and the alarm service.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
    }

    @Test
    public void gateShowsDeviceCodeRefusesWrongCodesAndTrialClosesEverything() throws Exception {
        // A fixed Wi-Fi MAC makes the device code shown by the gate predictable.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("a4:5e:60:12:34:56");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VerificationDialog);
        // Expected code: the MD5 of the MAC with colons dropped and letters upper-cased, written
        // as 32 upper-case hex digits with leading zeros kept by %032X; the dialog shows only the
        // first 16.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("A45E60123456".getBytes("UTF-8"))));
        assertEquals(md5.substring(0, 16), ((TextView) dialog.findViewById(R.id.encoding_tv)).getText().toString());

        // Copy puts the shown code on the clipboard and paste fills the authorize field from it,
        // so the round trip ends with the code in the field.
        dialog.findViewById(R.id.copy_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(md5.substring(0, 16), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        EditText code = dialog.findViewById(R.id.et_authorize);
        dialog.findViewById(R.id.paste_tv).performClick();
        assertEquals(md5.substring(0, 16), code.getText().toString());

        // Neither the device code itself nor an empty entry passes; each gives the check_failed
        // toast and leaves the dialog open. The toast is reset first so the assertion sees this
        // click's toast only.
        for (String wrong : new String[]{md5.substring(0, 16), ""}) {
            ShadowToast.reset();
            code.setText(wrong);
            dialog.findViewById(R.id.authorize_tv).performClick();
            assertEquals(context.getString(R.string.check_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // After failed attempts nothing has been stored under the KEY entry of the AUTHORIZE
        // preferences.
        assertNull(context.getSharedPreferences("AUTHORIZE", Context.MODE_PRIVATE).getString("KEY", null));

        // "Later" starts a trial: the dialog closes and an alarm is set about 30 minutes ahead
        // (1,800,000 ms on the elapsed-realtime clock, within 1000 ms); firing it and idling the
        // looper finishes the activity.
        dialog.findViewById(R.id.later_tv).performClick();
        assertFalse(dialog.isShowing());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(30 * 60 * 1000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime(), 1000);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void gateBackClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the gate dialog finishes the activity rather than only dismissing the dialog.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void directorSetupOpensOfflineDirectorWithThePickedCountOrAPasswordDialog() throws Exception {
        MainActivity main = TestHost.main();
        RecyclerView counts = main.findViewById(R.id.locationRecyclerView);
        // Picking the checkbox at position 2 leads to nums 3 in the director intent checked below.
        counts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.location_item_checkBox).performClick();

        RecyclerView switchers = main.findViewById(R.id.nscRecyclerView);
        // With no switcher found, the list holds a single row; its unconnect_layout opens
        // DirectorActivity offline, with status false.
        assertEquals(1, switchers.getAdapter().getItemCount());
        switchers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unconnect_layout).performClick();
        Intent director = shadowOf(main).getNextStartedActivity();
        assertEquals(DirectorActivity.class.getName(), director.getComponent().getClassName());
        assertFalse(director.getBooleanExtra("status", true));
        assertEquals(3, director.getIntExtra("nums", 0));

        // A found _nscaster._tcp service becomes row 0, ahead of the offline row, with the service
        // name visible; clicking that row asks for a password.
        NsdServiceInfo nsc = TestHost.service("NSCaster1", "_nscaster._tcp", null, 0);
        TestHost.discovery(context, "_nscaster._tcp").onServiceFound(nsc);
        ShadowLooper.idleMainLooper();
        assertEquals(2, switchers.getAdapter().getItemCount());
        TextView row = switchers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nsc_item_tv);
        assertEquals("NSCaster1", row.getText().toString());
        assertEquals(View.VISIBLE, row.getVisibility());
        switchers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputPswDialog);

        // Losing the service removes its row again, leaving only the offline row.
        TestHost.discovery(context, "_nscaster._tcp").onServiceLost(nsc);
        ShadowLooper.idleMainLooper();
        assertEquals(1, switchers.getAdapter().getItemCount());
    }

    @Test
    public void cameraJoinResolvesTheChosenDirectorOrToastsAFailure() throws Exception {
        MainActivity main = TestHost.main();
        // The camera button opens ChooseDirDialog, which lists the _tallycall._tcp services found.
        main.findViewById(R.id.camera_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChooseDirDialog);

        NsdServiceInfo director = TestHost.service("Director phone", "_tallycall._tcp", null, 0);
        TestHost.discovery(context, "_tallycall._tcp").onServiceFound(director);
        ShadowLooper.idleMainLooper();
        RecyclerView list = dialog.findViewById(R.id.dirRecyclerView);
        TextView row = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Director phone", row.getText().toString());

        // Clicking a row starts a resolve; a failed resolve toasts connectFaied and keeps the
        // dialog open so the row can be picked again.
        row.performClick();
        NsdManager.ResolveListener resolve = TestHost.resolve(context, director);
        resolve.onResolveFailed(director, NsdManager.FAILURE_INTERNAL_ERROR);
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.connectFaied), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The second click gets a fresh resolve listener; a success with host and port closes the
        // dialog and starts CameraActivity with ServerIP and ServerPort taken from the resolved
        // service.
        row.performClick();
        TestHost.resolve(context, director).onServiceResolved(TestHost.service("Director phone", "_tallycall._tcp", InetAddress.getByName("127.0.0.1"), 40123));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("127.0.0.1", camera.getStringExtra("ServerIP"));
        assertEquals(40123, camera.getIntExtra("ServerPort", 0));
    }
}
