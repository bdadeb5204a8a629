/*
 * Exercises switcher connect and tally polling against an NSCaster server created before each test
 * with port 0 and password "secret" and stopped after it; tests read the port it actually uses
 * from getPort. The connect test goes through MainActivity's password dialog, a resolve and
 * DirectorActivity. The polling test starts DirectorActivity directly through TestHost.director
 * and watches the ACache keys pgm and pvw. The last test feeds ParseXmlUtils a fault reply without
 * any activity. TestHost.waitFor covers results that arrive after network round trips.
 */
package com.selsatix.tallyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatix.tallyapp.JavaBean.ParseXmlUtils;
import com.selsatix.tallyapp.activity.DirectorActivity;
import com.selsatix.tallyapp.activity.MainActivity;
import com.selsatix.tallyapp.simplecache.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;

import nscaster.NSCaster;

/**
 * Switcher connect and tally polling against the switcher's stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {
    private Context context;
    private NSCaster nscaster;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
        nscaster = new NSCaster(0, "secret");
    }

    @After
    public void tearDown() {
        nscaster.stop();
    }

    @Test
    public void rightPasswordOpensTheConnectedDirectorAndAWrongOneShowsTheTip() throws Exception {
        MainActivity main = TestHost.main();
        NsdServiceInfo found = TestHost.service("NSCaster1", "_nscaster._tcp", null, 0);
        TestHost.discovery(context, "_nscaster._tcp").onServiceFound(found);
        TestHost.idle();
        RecyclerView switchers = main.findViewById(R.id.nscRecyclerView);
        switchers.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.psw_edittext);
        final TextView tip = dialog.findViewById(R.id.psw_tip_tv);
        // The found service has no host; the resolved one carries loopback and the server's port,
        // and each connect click is answered with it.
        NsdServiceInfo resolved = TestHost.service("NSCaster1", "_nscaster._tcp", InetAddress.getByName("127.0.0.1"), nscaster.getPort());

        // A wrong password leaves the dialog open, shows the tip with its failure text and starts
        // no activity.
        password.setText("wrong");
        dialog.findViewById(R.id.connect_tv).performClick();
        TestHost.resolve(context, found).onServiceResolved(resolved);
        TestHost.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("连接失败", tip.getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        password.setText("secret");
        // Editing the password hides the tip again before the next attempt.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        dialog.findViewById(R.id.connect_tv).performClick();
        TestHost.resolve(context, found).onServiceResolved(resolved);
        // The right password closes the dialog and starts DirectorActivity with status true and
        // the server port as a string extra.
        TestHost.waitFor(() -> !dialog.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DirectorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("status", false));
        assertEquals(String.valueOf(nscaster.getPort()), intent.getStringExtra("port"));

        // Built from that intent, the director screen shows the connectNsc text followed by the
        // service name.
        ActivityController<DirectorActivity> director = Robolectric.buildActivity(DirectorActivity.class, intent).setup();
        TextView name = director.get().findViewById(R.id.nscName_tv);
        assertEquals(context.getString(R.string.connectNsc) + "NSCaster1", name.getText().toString());
        director.pause().stop().destroy();
    }

    @Test
    public void directorPollingFollowsTheOperatorsCut() throws Exception {
        ActivityController<DirectorActivity> director = TestHost.director(4, "127.0.0.1", nscaster.getPort());
        final ACache cache = ACache.get(context);

        // cut takes program then preview; polling must store them in the cache as the strings "2"
        // and "3", then follow the next cut to "4" and "2".
        nscaster.cut(2, 3);
        TestHost.waitFor(() -> "2".equals(cache.getAsString("pgm")) && "3".equals(cache.getAsString("pvw")));
        nscaster.cut(4, 2);
        TestHost.waitFor(() -> "4".equals(cache.getAsString("pgm")) && "2".equals(cache.getAsString("pvw")));
        director.pause().stop().destroy();
    }

    @Test
    public void aReplyWithoutItsElementReadsAsNoResult() {
        // A fault envelope holds neither expected element: ParseTestConnect gives an empty string
        // and ParseGetConnectPort gives null.
        String fault = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Envelope><Body><Fault><faultstring>busy</faultstring></Fault></Body></Envelope>";
        assertEquals("", new ParseXmlUtils().ParseTestConnect(fault));
        assertNull(new ParseXmlUtils().ParseGetConnectPort(fault));
    }
}
