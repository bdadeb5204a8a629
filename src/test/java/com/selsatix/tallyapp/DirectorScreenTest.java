package com.selsatix.tallyapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.selsatix.tallyapp.activity.DirectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DirectorScreenTest {

    @Test
    public void offlineDirectorShowsOneCellPerCamera() {

        TestHost.setUp(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("nums", 4).putExtra("status", false);
        ActivityController<DirectorActivity> controller = Robolectric.buildActivity(DirectorActivity.class, intent).setup();
        DirectorActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.directorRecyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(4, grid.getChildCount());
        controller.pause().stop().destroy();
    }
}
