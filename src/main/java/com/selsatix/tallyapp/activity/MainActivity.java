/*
 * Opening screen of the app, which first checks for a stored authorization and, if there is none,
 * shows a dialog that either closes the screen or starts a timed trial. A four-column grid sets
 * how many camera positions the director serves. A list of switchers found over NSD lets the user
 * open the director with a switcher (after a password dialog) or without one. The camera button
 * picks a director and starts the camera screen with its host and port. Discovery callbacks are
 * posted through handler, so nscList, which nscAdapter reads, is changed on the main thread.
 */
package com.selsatix.tallyapp.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsatix.tallyapp.R;
import com.selsatix.tallyapp.adapter.LocationRecyclerViewAdapter;
import com.selsatix.tallyapp.adapter.NscRecyclerViewAdapter;
import com.selsatix.tallyapp.broadcastReceiver.TimerReceiver;
import com.selsatix.tallyapp.serviceUtils.FoundService;
import com.selsatix.tallyapp.serviceUtils.IFoundServiceListener;
import com.selsatix.tallyapp.toolUtils.ChooseDirDialog;
import com.selsatix.tallyapp.toolUtils.InputPswDialog;
import com.selsatix.tallyapp.toolUtils.VerificationDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：授权验证，导播台设置（摄像机数量、切换台），摄像机加入导播台
 */
public class MainActivity extends BaseActivity {
    /**
     * 试用时长，到时 TimerReceiver 关闭所有页面
     */
    private static final long TRIAL_TIME = 30 * 60 * 1000;

    /**
     * Number of camera positions passed to the director: 8 until a checked grid cell changes it,
     * where position p gives p + 1, e.g. the fourth cell (position 3) gives 4.
     */
    private int nums = 8;
    /**
     * Switchers found over NSD; nscAdapter reads this same list, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<NsdServiceInfo> nscList = new ArrayList<>();
    private NscRecyclerViewAdapter nscAdapter;
    private FoundService foundService;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only a missing key shows the dialog, and any stored value skips it; show() doesn't
        // block, so the rest of onCreate still builds the screen behind it.
        if (getSharedPreferences("AUTHORIZE", MODE_PRIVATE).getString("KEY", null) == null) {
            VerificationDialog verificationDialog = new VerificationDialog(this, new VerificationDialog.ICustomDialogEventListener() {
                @Override
                public void close() {
                    finish();
                }

                @Override
                public void callBack() {
                    startTrial();
                }
            }, R.style.dialog);
            // Not cancelable, so back or an outside tap can't dismiss it; the only ways out are
            // close(), which finishes this screen, and callBack(), which sets the trial alarm.
            verificationDialog.setCancelable(false);
            verificationDialog.show();
        }

        RecyclerView locationRecyclerView = (RecyclerView) findViewById(R.id.locationRecyclerView);
        // Four cells per row.
        locationRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        LocationRecyclerViewAdapter locationAdapter = new LocationRecyclerViewAdapter(this);
        locationAdapter.setOnItemClickListener(new LocationRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isChecked) {
                // Only a click that leaves the cell checked changes nums; unchecking a cell keeps
                // the last count.
                if (isChecked) {
                    nums = position + 1;
                }
            }
        });
        locationRecyclerView.setAdapter(locationAdapter);

        RecyclerView nscRecyclerView = (RecyclerView) findViewById(R.id.nscRecyclerView);
        nscRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        nscAdapter = new NscRecyclerViewAdapter(this, nscList);
        nscAdapter.setOnItemClickListener(new NscRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position equal to the list size is past the last discovered switcher: it opens
                // the director with status false and no address or password, while any other row
                // asks for that switcher's password first.
                if (position == nscList.size()) {
                    startDirector(new Intent().putExtra("status", false));
                } else {
                    showPswDialog(nscList.get(position));
                }
            }
        });
        nscRecyclerView.setAdapter(nscAdapter);

        findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChooseDirDialog(MainActivity.this, new ChooseDirDialog.ICustomDialogListener() {
                    @Override
                    public void callBack(boolean success, NsdServiceInfo nsdServiceInfo) {
                        // Host address and port come from the chosen director's NSD record and are
                        // passed as ServerIP and ServerPort.
                        Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                        intent.putExtra("ServerIP", nsdServiceInfo.getHost().getHostAddress());
                        intent.putExtra("ServerPort", nsdServiceInfo.getPort());
                        startActivity(intent);
                    }
                }, R.style.dialog).show();
            }
        });

        foundService = new FoundService(this, new IFoundServiceListener() {
            @Override
            public void onServiceFound(final NsdServiceInfo serviceInfo) {
                // Posted so the list is added to and the adapter notified on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nscList.add(serviceInfo);
                        nscAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onServiceLost(final NsdServiceInfo serviceInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Entries are matched by service name, and only the first match is removed
                        // before the loop stops.
                        for (int i = 0; i < nscList.size(); i++) {
                            if (nscList.get(i).getServiceName().equals(serviceInfo.getServiceName())) {
                                nscList.remove(i);
                                break;
                            }
                        }
                        nscAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Browses for services of type _nscaster._tcp; what it finds or loses reaches the two
        // callbacks above.
        foundService.discovery("_nscaster._tcp");
    }

    private void showPswDialog(NsdServiceInfo nsdServiceInfo) {
        new InputPswDialog(this, nsdServiceInfo, new InputPswDialog.ICustomDialogEventListener() {
            @Override
            public void callBack(boolean success, NsdServiceInfo nsdServiceInfo, String port, String psw) {
                // Status true marks a switcher connection; the port is the string returned by the
                // dialog, not the NSD record's port.
                startDirector(new Intent().putExtra("status", true)
                        .putExtra("adress", nsdServiceInfo.getHost().getHostAddress())
                        .putExtra("port", port)
                        .putExtra("password", psw)
                        .putExtra("nscName", nsdServiceInfo.getServiceName()));
            }
        }, R.style.dialog).show();
    }

    /**
     * Both director paths go through here, so nums is read at launch, after any grid choice.
     */
    private void startDirector(Intent intent) {
        intent.setClass(this, DirectorActivity.class);
        intent.putExtra("nums", nums);
        startActivity(intent);
    }

    private void startTrial() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The same request code and component give an equal PendingIntent each time, so a second
        // startTrial replaces the pending alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, TimerReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME counts time since boot, including sleep, so the 30 minutes run on with
        // the screen off, and WAKEUP wakes the device to deliver TimerReceiver's broadcast.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TRIAL_TIME, pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops browsing so that discovery doesn't outlive this screen.
        foundService.stopServiceDiscovery();
    }
}
