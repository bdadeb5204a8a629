/*
 * Runs a director console: a grid of camera slots, a socket server that camera clients connect to,
 * and talk-back audio sent to chosen cameras. When the intent's status flag is true, a timer polls
 * a SOAP service at the address from the intent every two seconds, through a main-thread Handler,
 * and caches the pgm and pvw values it returns. Socket events arrive through the ICameraListener
 * callbacks, which post their work to the main thread and edit the lists passed to the server and
 * adapter. Audio capture and the sending thread start when the first talk target is added and stop
 * once the matching target list is empty. onDestroy unregisters receivers and stops the timer,
 * server and audio threads.
 */
package com.selsatix.tallyapp.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatix.tallyapp.JavaBean.ChannelServiceInfo;
import com.selsatix.tallyapp.JavaBean.ParseXmlUtils;
import com.selsatix.tallyapp.JavaBean.SocketBean;
import com.selsatix.tallyapp.JavaBean.StringXmlUtils;
import com.selsatix.tallyapp.JavaBean.ThreadBeen;
import com.selsatix.tallyapp.R;
import com.selsatix.tallyapp.adapter.CameraRecyclerViewAdapter;
import com.selsatix.tallyapp.audioThread.AudioDataCollection;
import com.selsatix.tallyapp.audioThread.EncoderData;
import com.selsatix.tallyapp.broadcastReceiver.BatteryChangeReceiver;
import com.selsatix.tallyapp.broadcastReceiver.ConnectionChangeReceiver;
import com.selsatix.tallyapp.broadcastReceiver.IBatteryChangeListerner;
import com.selsatix.tallyapp.broadcastReceiver.IConnectChangeListerner;
import com.selsatix.tallyapp.broadcastReceiver.ITimeChangeListerner;
import com.selsatix.tallyapp.broadcastReceiver.TimeChangeReceiver;
import com.selsatix.tallyapp.httpUtils.RetroFactory;
import com.selsatix.tallyapp.serviceUtils.RegisterService;
import com.selsatix.tallyapp.serviceUtils.SavaEncoderData;
import com.selsatix.tallyapp.simplecache.ACache;
import com.selsatix.tallyapp.socket.AssignedAudioThread;
import com.selsatix.tallyapp.socket.ICameraListener;
import com.selsatix.tallyapp.socket.SocketServer;
import com.selsatix.tallyapp.toolUtils.ActivityManagerUtils;
import com.selsatix.tallyapp.toolUtils.BatteryView;
import com.selsatix.tallyapp.toolUtils.PhoneManager;
import com.selsatix.tallyapp.toolUtils.ScreenUtils;
import com.selsatix.tallyapp.toolUtils.VibratorUtil;
import com.selsatix.tallyapp.toolUtils.VolumeManager;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the receiver listeners for the network, clock and battery, and ICameraListener for
 * the socket server. It also acts as the click listener for the lock image, the all and mute boxes
 * and the settings text.
 */
public class DirectorActivity extends AppCompatActivity implements View.OnClickListener, IConnectChangeListerner, ITimeChangeListerner, IBatteryChangeListerner, ICameraListener {
    private TextView ProvidersName_tv, Time_tv, battery_tv, nscName_tv, dir_set_tv;
    private RecyclerView directorRecyclerView;
    private ImageView internet_img, imageView_recyclerview_lock;
    private BatteryView batteryView;
    private CheckBox dir_all_checkBox, dir_mute_checkBox, checkBox_lock;
    /**
     * Header values and body for the SOAP POST in GetChannelinfoReq; content and baseUrl are
     * rebuilt on each poll.
     */
    private String ContentType = "text/xml;charset=utf-8", NscasterAddress, NscasterPort, NscasterPassword, NscasterName, Connection = "Keep-Alive", SOAPAction = "urn:WSAgentGetChannelNums", content, baseUrl;
    private ConnectionChangeReceiver connectionReceiver;
    private TimeChangeReceiver timeReceiver;
    private BatteryChangeReceiver batteryReceiver;
    private Timer timer;
    /**
     * Serves as both the timer period in milliseconds and the Message.what code that handler
     * matches, so changing it changes both.
     */
    private final int CAROUSEL_TIME = 2 * 1000;
    private RegisterService registerService;
    private GridLayoutManager manager;
    /**
     * list starts as the ids "1" to nums; onClose adds a closed camera's id back to it and removes
     * that id from data.
     */
    private List<String> list = new ArrayList<>();
    private List<String> data = new ArrayList<>();
    /**
     * Ids of cameras with a pending call, as 1-based strings. onCall adds an id once; answering,
     * rejecting, cancelling, ending and closing remove it.
     */
    private List<String> cameraList = new ArrayList<>();
    /**
     * SocketBean entries pairing a camera socket with its id. onClose matches them by socket
     * reference.
     */
    private List<SocketBean> socketList = new ArrayList<>();
    /**
     * Per-socket bundles of playback, decoder, packet and receive threads, stopped by closeThread
     * and onClose.
     */
    private List<ThreadBeen> threadBeenList = new ArrayList<>();
    /**
     * 0-based grid positions selected for talk, where the camera id is position + 1. In per-camera
     * mode, capture starts when this list goes from empty to one entry.
     */
    private List<Integer> positionList = new ArrayList<>();
    private Intent intent;
    private CameraRecyclerViewAdapter adapter;
    /**
     * Created while the activity is constructed on the main thread, so the callbacks post their
     * list edits and adapter refreshes to that thread.
     */
    private Handler handle = new Handler();
    /**
     * Defaults to true when the extra is missing. When false, there is no polling and pgm and pvw
     * are cached as "-1".
     */
    private boolean status;
    /**
     * Camera count from the intent, defaulting to 0. It sets the grid columns and the ids 1 to
     * nums.
     */
    private int nums;
    private SocketServer socketServer;
    private ACache mCache;
    private AudioDataCollection audioDataCollection;
    private AssignedAudioThread assignedAudioThread;
    /**
     * One queue for the life of the activity. Each startEncode gives it to a new SavaEncoderData,
     * and each startSendAudio gives it to a new AssignedAudioThread.
     */
    private LinkedBlockingQueue<EncoderData> encoderDatasQueue = new LinkedBlockingQueue<>();
    private SavaEncoderData savaEncoderData;
    /**
     * Sockets handed to AssignedAudioThread as audio targets. In all mode it holds every connected
     * socket; otherwise it holds one entry per selected camera.
     */
    private List<SocketBean> infoList = new ArrayList<>();
    /**
     * These are static, so their values are shared by every instance in the process; onDestroy
     * clears them, as the next screen's boxes start unchecked.
     */
    public static boolean isMute = false;
    /**
     * isAll is true while the all box is checked. Clicks on single cameras then only change
     * positionList, not infoList.
     */
    public static boolean isAll = false;
    /**
     * Set from the lock box. While true, the all and mute boxes are disabled, the lock image
     * covers the grid, and back does nothing.
     */
    private boolean isLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_director);
        ActivityManagerUtils.getActivityManagerUtils().add(this);
        // initView must run first, because initDomin writes to the text views it looks up.
        initView();
        initDomin();
    }

    private void initView() {
        // mCache must exist before the status branch below writes pgm and pvw.
        mCache = ACache.get(this);
        directorRecyclerView = (RecyclerView) findViewById(R.id.directorRecyclerView);
        imageView_recyclerview_lock = (ImageView) findViewById(R.id.iv_recyclerview_lock);
        ProvidersName_tv = (TextView) findViewById(R.id.ProvidersName_tv);
        Time_tv = (TextView) findViewById(R.id.Time_tv);
        battery_tv = (TextView) findViewById(R.id.battery_tv);
        nscName_tv = (TextView) findViewById(R.id.nscName_tv);
        dir_set_tv = (TextView) findViewById(R.id.dir_set_tv);
        internet_img = (ImageView) findViewById(R.id.internet_img);
        batteryView = (BatteryView) findViewById(R.id.batteryView);
        dir_all_checkBox = (CheckBox) findViewById(R.id.dir_all_checkBox);
        dir_mute_checkBox = (CheckBox) findViewById(R.id.dir_mute_checkBox);

        checkBox_lock = (CheckBox) findViewById(R.id.checkbox_lock);

        imageView_recyclerview_lock.setOnClickListener(this);
        dir_all_checkBox.setOnClickListener(this);
        dir_mute_checkBox.setOnClickListener(this);
        dir_set_tv.setOnClickListener(this);
        intent = getIntent();
        nums = intent.getIntExtra("nums", 0);
        status = intent.getBooleanExtra("status", true);

        if (status) {
            NscasterAddress = intent.getStringExtra("adress");
            NscasterPort = intent.getStringExtra("port");
            NscasterPassword = intent.getStringExtra("password");
            NscasterName = intent.getStringExtra("nscName");
            nscName_tv.setText(getString(R.string.connectNsc) + "" + NscasterName);

            // A daemon timer, so it does not keep the process alive. Its task only posts a
            // message, so each request starts from the main thread.
            timer = new Timer(true);
            //立即启动任务，每2秒执行一次
            timer.schedule(task, 0, CAROUSEL_TIME);
        } else {
            nscName_tv.setText(getString(R.string.unconnectNsc));
            // Without a server connection, pgm and pvw are cached as "-1".
            mCache.put("pgm", "-1");
            mCache.put("pvw", "-1");
        }

        // Lock state changes only the controls here. onKeyDown reads isLock for the back key.
        checkBox_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isLock = isChecked;
                if (isLock) {
                    dir_all_checkBox.setEnabled(false);
                    dir_mute_checkBox.setEnabled(false);
                    imageView_recyclerview_lock.setVisibility(View.VISIBLE);
                } else {
                    dir_all_checkBox.setEnabled(true);
                    dir_mute_checkBox.setEnabled(true);
                    imageView_recyclerview_lock.setVisibility(View.GONE);
                }
            }
        });

        // The adapter is built before the server starts, because the server callbacks call adapter
        // methods.
        showChannelData();

        registerService = new RegisterService(this);
        registerService.registerService();
        // For example, nums 3 gives "1", "2" and "3"; nums 0 leaves the list empty.
        for (int i = 1; i <= nums; i++) {
            list.add(i + "");
        }
        socketServer = new SocketServer();
        // Passes this activity both as the context and as the ICameraListener that receives
        // connect, call and close events.
        socketServer.startServer(this, list, data, threadBeenList, socketList, this);
        VolumeManager.closeSpeaker(this);//关闭免提功能
    }

    private void initDomin() {
        ScreenUtils.hidebar(DirectorActivity.this);
        registerReceiver();
        // Three carrier names are mapped to string resources and "unkwon" to the no-service text.
        // Any other name is shown as returned.
        String name = PhoneManager.getProvidersName(this);
        if (name.equals("中国移动")) {
            ProvidersName_tv.setText(getString(R.string.ChinaMobile));
        } else if (name.equals("中国电信")) {
            ProvidersName_tv.setText(getString(R.string.ChinaTelecommunications));
        } else if (name.equals("中国联通")) {
            ProvidersName_tv.setText(getString(R.string.ChinaUnicom));
        } else if (name.equals("unkwon")) {
            ProvidersName_tv.setText(getString(R.string.noserver));
        } else {
            ProvidersName_tv.setText(name);
        }
        // Pads only the minute, so 9 h 5 min shows as "9:05" and 14 h 30 min as "14:30". onChange
        // keeps the same format on each minute tick.
        Time time = new Time();
        time.setToNow();
        int minute = time.minute;
        int hour = time.hour;
        if (minute >= 0 && minute < 10) {
            Time_tv.setText(hour + ":0" + minute);
        } else {
            Time_tv.setText(hour + ":" + minute);
        }
    }

    /**
     * TIME_TICK fires once a minute, so the clock stays current. All three receivers are
     * unregistered in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectFilter.addAction("android.net.wifi.RSSI_CHANGED");
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        connectionReceiver = new ConnectionChangeReceiver(this, this);
        timeReceiver = new TimeChangeReceiver(this);
        batteryReceiver = new BatteryChangeReceiver(this);
        registerReceiver(connectionReceiver, connectFilter);
        registerReceiver(timeReceiver, timeFilter);
        registerReceiver(batteryReceiver, batteryFilter);
    }

    private void GetChannelinfoReq() {
        content = StringXmlUtils.getChannelInfoReq(NscasterPassword);
        baseUrl = "http://" + NscasterAddress + ":" + NscasterPort;
        // The request goes out on the io scheduler and the result is handled on the main thread.
        // The length header is the character count of the body.
        new RetroFactory(baseUrl, ContentType, SOAPAction, Connection, content.length() + "")
                .retrofitService().postWebService(content).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            // Errors are ignored, so a failed poll leaves the last cached pgm and pvw in place
            // until the next tick.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                // Each successful poll overwrites the cached pgm and pvw with the parsed values.
                ChannelServiceInfo channelServiceInfo = new ParseXmlUtils().ParseChannelInfo(s);
                mCache.put("pgm", channelServiceInfo.getPgm());
                mCache.put("pvw", channelServiceInfo.getPvw());
            }
        });
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer's thread and only sends an empty message whose what is
            // CAROUSEL_TIME.
            handler.sendEmptyMessage(CAROUSEL_TIME);
        }
    };

    /**
     * Bound to the looper of the thread that built the activity. Only what equal to CAROUSEL_TIME
     * triggers a request.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAROUSEL_TIME:
                    GetChannelinfoReq();
                    break;

                default:
                    break;
            }
        }
    };

    private void closeThread() {
        // The try wraps the whole loop, so an IOException from one close skips the bundles after
        // it.
        try {
            for (int i = 0; i < threadBeenList.size(); i++) {
                threadBeenList.get(i).getAudioTrackThread().stopPlay();
                threadBeenList.get(i).getAudioDecoderThread().stopDecode();
                threadBeenList.get(i).getServerPaketHandle().stopConnect();
                threadBeenList.get(i).getServerThread().stopReceive();
                threadBeenList.get(i).getSocket().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdd(String id) {
        // Runs on the main thread, where the lists and the adapter are edited.
        handle.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                VibratorUtil.Vibrate(DirectorActivity.this, 500);
                // In all mode a new connection becomes a target at once. Capture and sending start
                // only when infoList was empty, so two new sockets start them once, before the
                // first add.
                if (isAll) {
                    for (int i = 0; i < socketList.size(); i++) {
                        if (!infoList.contains(socketList.get(i))) {
                            if (infoList.size() == 0) {
                                startEncode();
                                startSendAudio();
                            }
                            infoList.add(socketList.get(i));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRemove(String id) {
        handle.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCall(final String id) {
        handle.post(new Runnable() {
            @Override
            public void run() {
                // The contains check keeps an id from being listed twice when a camera calls
                // again.
                if (!cameraList.contains(id)) {
                    cameraList.add(id);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Undoes a pending call or a selection for the camera. Order matters: infoList is pruned
     * first, then positionList, and the emptiness checks come last.
     */
    @Override
    public void onCancelCall(final String id) {
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (cameraList.contains(id)) {
                    cameraList.remove(id);
                }
                adapter.cancelLights(id);
                // In all mode the camera stays an audio target because it is still connected.
                if (!isAll) {
                    for (int i = 0; i < infoList.size(); i++) {
                        if (infoList.get(i).getId().equals(id)) {
                            infoList.remove(infoList.get(i));
                            break;
                        }
                    }
                }
                // Id "3" maps to position 2. The guard skips ids of 0 or below, and an id that is
                // not a number throws NumberFormatException here.
                int endCallPosition = Integer.valueOf(id) - 1;
                if (endCallPosition > -1) {
                    for (Integer position : positionList) {
                        if (position == endCallPosition) {
                            // position is an Integer, so remove(Object) removes that value, not
                            // the item at that index. The break right after it keeps the for-each
                            // from going on over a changed list.
                            positionList.remove(position);
                            break;
                        }
                    }
                }
                if (!isAll) {
                    if (positionList.size() == 0) {
                        stopCollectAudio();
                        if (assignedAudioThread != null) {
                            assignedAudioThread.stopAssigned();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same steps as onCancelCall, for a call the camera has ended.
     */
    @Override
    public void onEndCall(final String id) {
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (cameraList.contains(id)) {
                    cameraList.remove(id);
                }
                adapter.cancelLights(id);
                if (!isAll) {
                    for (int i = 0; i < infoList.size(); i++) {
                        if (infoList.get(i).getId().equals(id)) {
                            infoList.remove(infoList.get(i));
                            break;
                        }
                    }
                }
                int endCallPosition = Integer.valueOf(id) - 1;
                if (endCallPosition > -1) {
                    for (Integer position : positionList) {
                        if (position == endCallPosition) {
                            positionList.remove(position);
                            break;
                        }
                    }
                }
                if (!isAll) {
                    if (positionList.size() == 0) {
                        stopCollectAudio();
                        if (assignedAudioThread != null) {
                            assignedAudioThread.stopAssigned();
                        }
                    }
                }
            }
        });
    }

    /**
     * Drops a disconnected camera everywhere it is listed, then stops that socket's threads.
     */
    @Override
    public void onClose(final Socket socket) {
        handle.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < socketList.size(); i++) {
                    // Matches by socket reference, as set up when the SocketBean was made.
                    if (socketList.get(i).getSocket() == socket) {
                        String str = socketList.get(i).getId();
                        int closedPosition = Integer.valueOf(str) - 1;
                        // Moves the id from data back to list, so the slot's id is available
                        // again.
                        data.remove(str);
                        list.add(str);
                        if (cameraList.contains(str)) {
                            cameraList.remove(str);
                            adapter.cancelLights(str);
                        }
                        if (closedPosition > -1) {
                            for (Integer position : positionList) {
                                if (position == closedPosition) {
                                    positionList.remove(position);
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        socketList.remove(socketList.get(i));
                        for (int h = 0; h < infoList.size(); h++) {
                            if (infoList.get(h).getSocket() == socket) {
                                infoList.remove(infoList.get(h));
                            }
                        }
                        // Here the stop depends on infoList alone, whether or not all mode is on.
                        if (infoList.size() == 0) {
                            if (assignedAudioThread != null) {
                                assignedAudioThread.stopAssigned();
                            }
                            stopCollectAudio();
                        }

                        try {
                            for (int j = 0; j < threadBeenList.size(); j++) {
                                if (threadBeenList.get(j).getSocket() == socket) {
                                    threadBeenList.get(j).getAudioTrackThread().stopPlay();
                                    threadBeenList.get(j).getAudioDecoderThread().stopDecode();
                                    threadBeenList.get(j).getServerPaketHandle().stopConnect();
                                    threadBeenList.get(j).getServerThread().stopReceive();
                                    threadBeenList.get(j).getSocket().close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void showChannelData() {
        // Columns are nums up to a cap of 4: nums 3 gives three columns, and nums 6 gives four
        // columns over two rows. GridLayoutManager needs a span of at least 1, so nums must be at
        // least 1.
        if (nums <= 4) {
            manager = new GridLayoutManager(this, nums);
        } else {
            manager = new GridLayoutManager(this, 4);
        }
        adapter = new CameraRecyclerViewAdapter(this, nums, data, cameraList, positionList);
        directorRecyclerView.setLayoutManager(manager);
        directorRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CameraRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Expects the clicked view to be a CheckBox.
                CheckBox checkBoxClick = (CheckBox) view;
                // Grid position 0 is camera "1".
                String cameraId = String.valueOf(position + 1);
                boolean isCheck = true;
                // Clicking a calling camera answers it: the call is cleared, the box is forced on
                // and red, and "accessCall" is sent.
                if (cameraList.contains(cameraId)) {
                    cameraList.remove(cameraId);
                    checkBoxClick.setChecked(true);
                    checkBoxClick.setBackgroundResource(R.drawable.camera_red);
                    sendMsgToCameraClient("accessCall", cameraId);
                } else {
                    // Otherwise the box's own checked state decides between selecting and
                    // deselecting the camera.
                    if (checkBoxClick.isChecked()) {
                        checkBoxClick.setChecked(true);
                        checkBoxClick.setBackgroundResource(R.drawable.camera_red);
                        sendMsgToCameraClient("accessCall", cameraId);
                    } else {
                        checkBoxClick.setChecked(false);
                        checkBoxClick.setBackgroundResource(R.drawable.camera_button_normal);
                        isCheck = false;
                    }
                }

                if (isCheck) {
                    // In per-camera mode, capture and sending start on the first selection, while
                    // positionList is still empty.
                    if (!isAll) {
                        if (positionList.size() == 0) {
                            startEncode();
                            startSendAudio();
                        }
                    }
                    boolean have = false;
                    for (Integer position_have : positionList) {
                        if (position_have == position) {
                            have = true;
                        }
                    }
                    if (!have) {
                        positionList.add(position);
                    }

                    // In all mode, infoList already holds every socket, so only positionList
                    // changes.
                    if (isAll) {
                        return;
                    }
                    for (SocketBean socketBean : socketList) {
                        String id = socketBean.getId();
                        if (id != null) {
                            if (id.equals(cameraId)) {
                                Socket socket = socketBean.getSocket();
                                boolean havePosition = false;
                                for (SocketBean socketBean_have : infoList) {
                                    String socketId = socketBean_have.getId();
                                    if (socketId != null) {
                                        if (socketId.equals(cameraId)) {
                                            havePosition = true;
                                            break;
                                        }
                                    }
                                }
                                // Adds the camera's socket once, keyed by id. If the camera has no
                                // socket yet, nothing is added.
                                if (!havePosition) {
                                    infoList.add(new SocketBean(socket, cameraId));
                                }
                                break;
                            }
                        }
                    }
                } else {
                    for (Integer position_add : positionList) {
                        if (position_add == position) {
                            // Removes the Integer value, not an index, and breaks before the loop
                            // reads the changed list.
                            positionList.remove(position_add);
                            break;
                        }
                    }

                    if (!isAll) {
                        for (int i = 0; i < infoList.size(); i++) {
                            if (infoList.get(i).getId().equals(String.valueOf(position + 1))) {
                                infoList.remove(infoList.get(i));
                                break;
                            }
                        }
                    }

                    // Audio stops when no target socket is left, and then "endCall" is sent to the
                    // camera.
                    if (infoList.size() == 0) {
                        if (assignedAudioThread != null) {
                            assignedAudioThread.stopAssigned();
                        }
                        stopCollectAudio();
                    }

                    sendMsgToCameraClient("endCall", cameraId);
                }
            }
        });
        // A long click on a calling camera rejects the call. Otherwise it does nothing.
        adapter.setOnItemLongClickListener(new CameraRecyclerViewAdapter.OnRecyclerViewItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                String cameraId = String.valueOf(position + 1);
                if (cameraList.contains(cameraId)) {
                    cameraList.remove(cameraId);
                    adapter.cancelLights(cameraId);
                    sendMsgToCameraClient("rejectCall", cameraId);
                }
            }
        });
    }

    /**
     * Finds the socket for the camera id, then the thread bundle holding that same socket, and
     * sends the message through its packet handler. It stops at the first id match and sends
     * nothing if the socket or the handler is null.
     */
    private void sendMsgToCameraClient(String method, String cameraId) {
        for (SocketBean socketBean : socketList) {
            String id = socketBean.getId();
            if (id != null) {
                if (id.equals(cameraId)) {
                    Socket changeSocket = socketBean.getSocket();
                    if (changeSocket == null) {
                        break;
                    } else {
                        for (ThreadBeen threadBeen : threadBeenList) {
                            if (threadBeen.getSocket() == null) {
                                continue;
                            } else {
                                // Bundles are matched to the camera by socket reference.
                                if (threadBeen.getSocket() == changeSocket) {
                                    if (threadBeen.getServerPaketHandle() == null) {
                                        break;
                                    }
                                    threadBeen.getServerPaketHandle().sendMsgToCameraClient(method, cameraId);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    private void startEncode() {
        // Each call builds a new collector over the shared queue and replaces audioDataCollection.
        // stopCollectAudio reaches only the latest one, so callers start it only when their target
        // list is empty.
        savaEncoderData = new SavaEncoderData(encoderDatasQueue);
        audioDataCollection = new AudioDataCollection(savaEncoderData);
        audioDataCollection.start();
    }

    private void startSendAudio() {
        // The thread reads from the same queue the collector fills, and sends to the sockets in
        // infoList.
        assignedAudioThread = new AssignedAudioThread(socketServer, encoderDatasQueue, infoList);
        assignedAudioThread.start();
    }

    private void stopCollectAudio() {
        // The null check covers a screen where capture was never started. The reference is kept
        // after stopping.
        if (audioDataCollection != null) {
            audioDataCollection.stopCollected();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While locked, back is swallowed: super is skipped, so the default back handling does not
        // run. When unlocked, the activity finishes with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLock) {
                return false;
            } else {
                setResult(RESULT_OK);
                finish();
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //跳转关闭
    @Override
    protected void onPause() {
        super.onPause();
        setResult(2);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        registerService.unregisterService();
        // The task and the timer are both cancelled. timer is null when status was false.
        task.cancel();
        if (timer != null) {
            timer.cancel();
        }
        // Stops the adapter's timer and the server before the audio threads and the per-socket
        // threads.
        adapter.stopTimer();
        socketServer.stopServer();
        stopCollectAudio();
        if (assignedAudioThread != null) {
            assignedAudioThread.stopAssigned();
        }
        closeThread();
        isMute = false;
        isAll = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dir_all_checkBox:
                boolean isAdd;
                // Checking the box adds each connected socket not yet listed. Capture starts only
                // if something was added and no position was selected, because a selection has
                // already started it.
                if (dir_all_checkBox.isChecked()) {
                    isAdd = false;
                    for (int i = 0; i < socketList.size(); i++) {
                        if (!infoList.contains(socketList.get(i))) {
                            infoList.add(socketList.get(i));
                            isAdd = true;
                        }
                    }
                    if (isAdd) {
                        if (positionList.size() == 0) {
                            startEncode();
                            startSendAudio();
                        }
                    }
                    isAll = true;
                } else {
                    // Unchecking rebuilds infoList from the socketList entries whose id is one of
                    // the selected positions.
                    infoList.clear();
                    for (int i = 0; i < socketList.size(); i++) {
                        String id = socketList.get(i).getId();
                        // Socket ids must be numeric: id "3" is kept when position 2 is selected.
                        if (positionList.contains(Integer.valueOf(id) - 1)) {
                            infoList.add(socketList.get(i));
                        }
                    }
                    if (positionList.size() == 0) {
                        stopCollectAudio();
                        if (assignedAudioThread != null) {
                            assignedAudioThread.stopAssigned();
                        }
                    }
                    isAll = false;
                }
                break;
            case R.id.dir_mute_checkBox:
                // The static flag mirrors the box, so any code that reads DirectorActivity.isMute
                // sees the current choice.
                if (dir_mute_checkBox.isChecked()) {
                    isMute = true;
                } else {
                    isMute = false;
                }
                break;
        }
    }

    /**
     * Each receiver was registered in initDomin. Unregistering one that is not registered throws
     * IllegalArgumentException.
     */
    private void unregisterReceiver() {
        unregisterReceiver(connectionReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public void connect() {
        internet_img.setImageResource(R.drawable.wifi);
    }

    @Override
    public void disconnect() {
        internet_img.setImageResource(R.drawable.mobile);
    }

    @Override
    public void onStrengthChange(int nums) {
        // Levels 0, 1 and 2 select the low, middle and full icon. Any other value leaves the icon
        // as it was.
        if (nums == 0) {
            internet_img.setImageResource(R.drawable.wifi_min);
        } else if (nums == 1) {
            internet_img.setImageResource(R.drawable.wifi_middle);
        } else if (nums == 2) {
            internet_img.setImageResource(R.drawable.wifi);
        }
    }

    @Override
    public void onChange(int hour, int minute) {
        // Same format as initDomin: 8 h 7 min shows as "8:07".
        if (minute >= 0 && minute < 10) {
            Time_tv.setText(hour + ":0" + minute);
        } else {
            Time_tv.setText(hour + ":" + minute);
        }
    }

    @Override
    public void onBatteryChange(int nums, int limit) {
        // The level is scaled to a whole percent with integer division: 37 of 50 gives 74. limit
        // must be above 0.
        battery_tv.setText((nums * 100) / limit + "%");
        batteryView.setPower((nums * 100) / limit);
    }
}
