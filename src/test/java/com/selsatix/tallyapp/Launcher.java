/*
 * Runs the launcher screen under Robolectric and prints its view tree to standard output, with the
 * licence dialog first if one is showing. Wi-Fi is faked with the MAC from -Dmac before the
 * activity is built. print walks the visible views depth first and indents one space per level.
 */
package com.selsatix.tallyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selsatix.tallyapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app from its launcher under Robolectric, as the host would, and prints what the
 * screen shows: `mvn test -Dtest=Launcher`. The Wi-Fi MAC comes from -Dmac (default
 * 02:00:00:00:00:01); "later" starts the trial. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // Set before setup, so anything read during onCreate already sees this MAC.
        shadowOf(wifiInfo).setMacAddress(System.getProperty("mac", "02:00:00:00:00:01"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        // setup runs create, start and resume, so a dialog shown in onCreate is already up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When no dialog is showing, only the main screen is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== licence dialog ==");
            print(dialog.getWindow().getDecorView(), "");
            // Taps later_tv, then idles the main looper so the work posted by that tap runs before
            // printing.
            dialog.findViewById(R.id.later_tv).performClick();
            ShadowLooper.idleMainLooper();
        }
        System.out.println("== main screen ==");
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Views without an id print no name; others print their resource entry name, e.g.
            // "later_tv: ".
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            // Checkable views add [x] or [ ] for their state.
            String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + checked + ((TextView) view).getText());
        }
        // Groups recurse into each child with one more space of indent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
