/*
 * Runs the screen for one camera position that talks to a server over a socket. It asks for the
 * valid positions, lets the user pick one in a dialog, sets it on the server, and then polls the
 * lamp status every two seconds while playing received audio. Every outgoing request is framed by
 * addPacket and added to queue, the same queue handed to SocketClient.startClient. Replies come
 * back through IRespondListener and are posted to the main thread, where a switch on the method
 * name handles them. Timers never touch views directly; they send messages to handlers that run on
 * the main thread.
 */
package com.selsatix.tallyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatix.tallyapp.JavaBean.RespondBean;
import com.selsatix.tallyapp.R;
import com.selsatix.tallyapp.audioThread.AudioData;
import com.selsatix.tallyapp.audioThread.AudioDataCollection;
import com.selsatix.tallyapp.audioThread.AudioDecoderThread;
import com.selsatix.tallyapp.audioThread.DecoderData;
import com.selsatix.tallyapp.audioThread.EncoderData;
import com.selsatix.tallyapp.serviceUtils.SavaEncoderData;
import com.selsatix.tallyapp.simplecache.ACache;
import com.selsatix.tallyapp.socket.AudioTrackThread;
import com.selsatix.tallyapp.socket.IRespondListener;
import com.selsatix.tallyapp.socket.ServerSendAudio;
import com.selsatix.tallyapp.socket.SocketClient;
import com.selsatix.tallyapp.toolUtils.ByteManager;
import com.selsatix.tallyapp.toolUtils.ChooseLocationDialog;
import com.selsatix.tallyapp.toolUtils.ScreenUtils;
import com.selsatix.tallyapp.toolUtils.StaticInfo;
import com.selsatix.tallyapp.toolUtils.ToJsonUtils;
import com.selsatix.tallyapp.toolUtils.VolumeManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class CameraActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener
{
    private Toolbar main_Toolbar;
    /**
     * Both come from the launching intent; the port is 0 when the extra is missing.
     */
    private String ServerIP;
    private int ServerPort;
    private SocketClient socketClient;
    /**
     * Created during field initialisation on the main thread, so Runnables posted to it from
     * socket callbacks run on the main thread.
     */
    private Handler handler = new Handler();

    private ACache mCache;

    /**
     * Created in onCreate on the main thread; lightTimer and connectTimer only send it messages,
     * so its view changes happen on that thread.
     */
    private Handler lightHandler;
    /**
     * Stays null until a position is set successfully; task sends its messages here.
     */
    private Handler handle;
    private ImageView camera_lights;
    private CheckBox camera_talk_checkbox;
    private CheckBox camera_call_checkbox;
    private CheckBox camera_handsfree_checkbox;
    private CheckBox checkBox_lock;
    private TextView ring_status;

    /**
     * timer polls the lamp status, lightTimer flashes the call checkbox and connectTimer ends the
     * screen if setCameraPosition gets no answer. All three are created as daemon timers.
     */
    private Timer timer, lightTimer, connectTimer;
    private final int CAROUSEL_TIME = 2000;

    private SavaEncoderData savaEncoderData;
    private AudioDataCollection audioDataCollection;
    private ServerSendAudio audioSendThread;
    private AudioData audioData;
    /**
     * Outgoing frames built by addPacket; this queue is passed to SocketClient.startClient.
     */
    private LinkedBlockingQueue<AudioData> queue = new LinkedBlockingQueue<>();
    /**
     * Passed both to SocketClient and to AudioDecoderThread, so it links incoming data to
     * decoding.
     */
    private LinkedBlockingQueue<DecoderData> decoderDatasQueue = new LinkedBlockingQueue<>();
    /**
     * Links AudioDecoderThread's output to AudioTrackThread.
     */
    private LinkedBlockingQueue<AudioData> audioDataLinkedBlockingQueue = new LinkedBlockingQueue<>();
    /**
     * A new queue is made on every talk press and shared by SavaEncoderData and ServerSendAudio.
     */
    private LinkedBlockingQueue<EncoderData> encoderDatasQueue;
    private AudioTrackThread audioTrackThread;
    private AudioDecoderThread decoderThread;

    private ChooseLocationDialog dialog;
    /**
     * True from sending requestCall until accessCall, rejectCall, endCall or a cancel click clears
     * it; LIGHT_REFRESH only flips the checkbox while it is true.
     */
    private boolean isRequestCalling = false;
    /**
     * Mirrors checkBox_lock; while true, back and home do not leave the screen.
     */
    private boolean isLock = false;

    private Intent intent;
    /**
     * Set only when setCameraPosition succeeds; before that it is null and is passed as is to
     * ToJsonUtils.request.
     */
    private String cameraID;//当前相机点位

    /**
     * Reused for every frame; addPacket copies its five bytes into each new data array.
     */
    private byte[] head = new byte[5];
    private byte[] data;

    private int REFRESH_TIME = 500;

    private ProgressBar camera_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);

        // Used in savePosition to store the chosen position.
        mCache = ACache.get(this);

        main_Toolbar = (Toolbar) findViewById(R.id.main_Toolbar);
        camera_lights = (ImageView) findViewById(R.id.camera_lights);
        camera_talk_checkbox = (CheckBox) findViewById(R.id.camera_talk_checkbox);
        camera_call_checkbox = (CheckBox) findViewById(R.id.camera_call_checkbox);
        camera_handsfree_checkbox = (CheckBox) findViewById(R.id.camera_handsfree_checkbox);
        checkBox_lock = (CheckBox) findViewById(R.id.checkbox_lock);
        ring_status = (TextView) findViewById(R.id.ring_status);
        camera_progress = (ProgressBar) findViewById(R.id.camera_progress);

        main_Toolbar.setTitle("");
        setSupportActionBar(main_Toolbar);
        // The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        main_Toolbar.setOnMenuItemClickListener(this);

        intent = getIntent();
        ServerIP = intent.getStringExtra("ServerIP");
        ServerPort = intent.getIntExtra("ServerPort", 0);
        camera_talk_checkbox.setOnClickListener(this);
        camera_call_checkbox.setOnClickListener(this);
        camera_handsfree_checkbox.setOnClickListener(this);

        //开启客户端
        startClient();

        // The speaker starts off; only the handsfree checkbox turns it on.
        VolumeManager.closeSpeaker(this);

        lightHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case StaticInfo.LIGHT_REFRESH:
                        // A flash queued before the request was answered leaves the box as the
                        // answer set it.
                        if (!isRequestCalling)
                        {
                            break;
                        }
                        if (camera_call_checkbox.isChecked())
                        {
                            camera_call_checkbox.setChecked(false);
                        } else
                        {
                            camera_call_checkbox.setChecked(true);
                        }
                        break;
                    // Sent by connectTimer 30 s after setCameraPosition when no reply arrived; the
                    // screen closes with RESULT_OK.
                    case StaticInfo.CONNECT_TIMEOUT:
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        };

        // Locking disables the call and talk checkboxes; the handsfree checkbox stays usable.
        checkBox_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                isLock = b;
                if (isLock)
                {
                    camera_call_checkbox.setEnabled(false);
                    camera_talk_checkbox.setEnabled(false);
                } else
                {
                    camera_call_checkbox.setEnabled(true);
                    camera_talk_checkbox.setEnabled(true);
                }
            }
        });
    }

    /**
     * The getValidPosition request is added to queue before SocketClient is created, so it is
     * already waiting when the client gets the queue.
     */
    private void startClient()
    {
        //请求有效点位
        String content = ToJsonUtils.request("getValidPosition", "null");
        addPacket(content);

        socketClient = new SocketClient();
        socketClient.startClient(ServerIP, ServerPort, queue, decoderDatasQueue, new IRespondListener()
        {
            @Override
            public void onSuccess(final String method, final String result, final String description, final String id, final List<RespondBean.Position> data)
            {
                // The listener may be called off the main thread, so all view work is moved onto
                // handler.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Any other method name falls through the switch and is ignored.
                        switch (method)
                        {
                            //有效点位返回
                            case "getValidPosition":
                                camera_progress.setVisibility(View.INVISIBLE);
                                // The reply's position list fills a new selection dialog.
                                showPositionDialog(data);
                                break;
                            //相机点位设置结果
                            case "setCameraPosition":
                                savePosition(result, description, id);
                                break;
                            //灯箱状态
                            case "getCameraStatus":
                                // "0" shows red, "1" shows green, and any other value shows gray.
                                if (result.equals("0"))
                                {
                                    camera_lights.setImageResource(R.drawable.camera_red_lights);
                                } else if (result.equals("1"))
                                {
                                    camera_lights.setImageResource(R.drawable.camera_green_lights);
                                } else
                                {
                                    camera_lights.setImageResource(R.drawable.camera_gray_lights);
                                }
                                break;
                            //close Socket
                            case "closeSocket":
                                // Only a result of "1" stops the socket and the lamp polling.
                                if (result.equals("1"))
                                {
                                    socketClient.stopSocket();
                                    if (timer != null)
                                    {
                                        timer.cancel();
                                    }
                                }
                                break;
                            //导播接听通话请求
                            case "accessCall":
                                // The request is over, so flashing stops and the checkbox is left
                                // checked.
                                isRequestCalling = false;
                                if (lightTimer != null)
                                {
                                    lightTimer.cancel();
                                    lightTimer = null;
                                }
                                if (!camera_call_checkbox.isChecked())
                                {
                                    camera_call_checkbox.setChecked(true);
                                }
                                break;
                            //导播拒绝通话请求
                            case "rejectCall":
                                // Flashing stops and the checkbox is left unchecked.
                                isRequestCalling = false;
                                if (lightTimer != null)
                                {
                                    lightTimer.cancel();
                                    lightTimer = null;
                                }
                                if (camera_call_checkbox.isChecked())
                                {
                                    camera_call_checkbox.setChecked(false);
                                }
                                break;
                            //终止与导播台通话
                            case "endCall":
                                isRequestCalling = false;
                                if (lightTimer != null)
                                {
                                    lightTimer.cancel();
                                    lightTimer = null;
                                }
                                if (camera_call_checkbox.isChecked())
                                {
                                    camera_call_checkbox.setChecked(false);
                                }
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailed(String result)
            {
                // Only "socketClose" is handled; any other failure text is ignored.
                switch (result)
                {
                    case "socketClose":
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Capture and sending stop before the socket closes; each is null
                                // until talk was first pressed.
                                if (audioDataCollection != null)
                                {
                                    audioDataCollection.stopCollected();
                                }
                                if (audioSendThread != null)
                                {
                                    audioSendThread.stopSend();
                                }
                                socketClient.stopSocket();
                                if (timer != null)
                                {
                                    timer.cancel();
                                }
                                // Every exit path shown here sets RESULT_OK with the launching
                                // intent.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                        break;
                }
            }
        });
    }

    //点位选择弹窗
    private void showPositionDialog(List<RespondBean.Position> data)
    {
        //弹窗点位
        dialog = new ChooseLocationDialog(CameraActivity.this, data, new ChooseLocationDialog.ICustomDialogListener()
        {
            @Override
            public void callBack(boolean result, String location)
            {
                // true carries the chosen location; false means the user gave up, so the socket is
                // stopped and the screen closes.
                if (result)
                {
                    // When there is no connected socket nothing is sent and no timeout starts.
                    if ((socketClient.getSocket() != null) && socketClient.getSocket().isConnected())
                    {
                        String content = ToJsonUtils.request("setCameraPosition", location);
                        addPacket(content);

                        // Any earlier timeout is cancelled so only one is ever pending.
                        if (connectTimer != null)
                        {
                            connectTimer.cancel();
                            connectTimer = null;
                        }
                        // Daemon timer. If no setCameraPosition reply arrives within 30 s,
                        // CONNECT_TIMEOUT closes the activity with RESULT_OK. savePosition cancels
                        // it first when a reply comes.
                        connectTimer = new Timer(true);
                        TimerTask connectTask = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                if (lightHandler != null) lightHandler.sendEmptyMessage(StaticInfo.CONNECT_TIMEOUT);
                            }
                        };
                        //设置30s连接时间
                        connectTimer.schedule(connectTask, 30 * 1000);
                    }
                } else
                {
                    socketClient.stopSocket();
                    finish();
                }
            }
        }, R.style.dialog);

        // Only the dialog's own callback can close it; touches outside are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //设置弹窗的大小
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog takes three quarters of the screen width and half its height; for example, a
        // 1080 by 1920 screen gives 810 by 960.
        params.width = ScreenUtils.getWidth(CameraActivity.this) * 3 / 4;
        params.height = ScreenUtils.getHeight(CameraActivity.this) / 2;
        dialog.getWindow().setAttributes(params);
    }

    //处理点位设置结果并保存点位
    private void savePosition(String result, String description, final String id)
    {
        // Any reply, success or not, cancels the 30 s timeout.
        if (connectTimer != null)
        {
            connectTimer.cancel();
            connectTimer = null;
        }
        // "1" means the server accepted the position.
        if (result.equals("1"))
        {
            cameraID = id;
            // Saved under the key "position".
            mCache.put("position", id);
            ring_status.setText(getString(R.string.connectNsc) + id);

            dialog.dismiss();

            //灯箱状态请求
            handle = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        // CAROUSEL_TIME (2000) is both the message code and the polling period.
                        case CAROUSEL_TIME:
                            String content = ToJsonUtils.request("getCameraStatus", id);
                            addPacket(content);
                            break;
                    }
                }
            };

            // task only uses handle, which the lines above have just assigned.
            timer = new Timer(true);
            // Polls the lamp status right away and then every CAROUSEL_TIME ms. The task goes
            // through handle so that addPacket runs on the main thread.
            timer.schedule(task, 0, CAROUSEL_TIME);
            // Talk and call become usable only once a position is set.
            camera_talk_checkbox.setEnabled(true);
            camera_call_checkbox.setEnabled(true);
            // Playback starts only after a position is accepted.
            startReceive();
        } else
        {
            // On refusal the positions are asked for again, and the next getValidPosition reply
            // builds a new dialog.
            Toast.makeText(CameraActivity.this, getString(R.string.positionStatus), Toast.LENGTH_SHORT).show();
            camera_progress.setVisibility(View.VISIBLE);
            String content = ToJsonUtils.request("getValidPosition", "null");
            addPacket(content);
        }
    }

    private void startReceive()
    {
        // The decoder reads decoderDatasQueue and the player reads audioDataLinkedBlockingQueue,
        // so the two threads are linked by the queue they share.
        audioTrackThread = new AudioTrackThread(audioDataLinkedBlockingQueue);
        decoderThread = new AudioDecoderThread(decoderDatasQueue, audioDataLinkedBlockingQueue);
        decoderThread.start();
        audioTrackThread.start();
    }


    /**
     * Created with the activity but scheduled only in savePosition; each run asks handle for one
     * status request.
     */
    TimerTask task = new TimerTask()
    {
        @Override
        public void run()
        {
            handle.sendEmptyMessage(CAROUSEL_TIME);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While locked, back is ignored and super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isLock)
            {
                return false;
            }
            // Unlocked, back stops the socket and closes the screen without going through super.
            socketClient.stopSocket();
            finish();
            return false;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause()
    {
        // Leaving the foreground ends this screen, so the result, socket and timers are all
        // handled here.
        super.onPause();
        setResult(RESULT_OK, intent);
        socketClient.stopSocket();
        if (lightTimer != null)
        {
            lightTimer.cancel();
            lightTimer = null;
        }
        if (connectTimer != null)
        {
            // timer is not cancelled here; onDestroy does that.
            connectTimer.cancel();
        }
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A closeSocket request for the current position is added to queue.
        String content = ToJsonUtils.request("closeSocket", cameraID);
        addPacket(content);
        if (audioDataCollection != null)
        {
            audioDataCollection.stopCollected();
        }
        // decoderThread and audioTrackThread are created together in startReceive, so one null
        // check covers both.
        if (decoderThread != null)
        {
            decoderThread.stopDecode();
            audioTrackThread.stopPlay();
        }
        if (audioSendThread != null)
        {
            audioSendThread.stopSend();
        }
        if (timer != null)
        {
            timer.cancel();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        // Toolbar menu clicks are never consumed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // While locked, home is consumed but the screen stays.
            if (!isLock)
            {
                finish();
            }
            return true;
        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.camera_talk_checkbox:
                // Checking starts capture and sending. The collector and sender are linked through
                // encoderDatasQueue, and the sender gets the client's current socket.
                if (camera_talk_checkbox.isChecked())
                {
                    encoderDatasQueue = new LinkedBlockingQueue<>();
                    savaEncoderData = new SavaEncoderData(encoderDatasQueue);
                    audioDataCollection = new AudioDataCollection(savaEncoderData);
                    audioSendThread = new ServerSendAudio(socketClient.getSocket(), encoderDatasQueue);
                    audioDataCollection.start();
                    audioSendThread.start();
                } else
                {
                    // Unchecking assumes an earlier check created these objects.
                    audioDataCollection.stopCollected();
                    audioSendThread.stopSend();
                }

                break;
            case R.id.camera_handsfree_checkbox:
                if (camera_handsfree_checkbox.isChecked())
                {
                    VolumeManager.openSpeaker(this);
                } else
                {
                    VolumeManager.closeSpeaker(this);
                }
                break;
            case R.id.camera_call_checkbox:
                // A click while a request is pending cancels it, whatever state the click left the
                // checkbox in, and the box is forced unchecked.
                if (isRequestCalling)
                {
                    isRequestCalling = false;
                    String content = ToJsonUtils.request("cancelCall", cameraID);
                    addPacket(content);

                    if (lightTimer != null)
                    {
                        lightTimer.cancel();
                        lightTimer = null;
                    }
                    if (camera_call_checkbox.isChecked())
                    {
                        camera_call_checkbox.setChecked(false);
                    }
                    return;
                }
                // The click has already flipped the checkbox, so checked here means the user is
                // asking for a call.
                if (camera_call_checkbox.isChecked())
                {
                    String content = ToJsonUtils.request("requestCall", cameraID);
                    addPacket(content);
                    isRequestCalling = true;
                    if (lightTimer != null)
                    {
                        lightTimer.cancel();
                        lightTimer = null;
                    }
                    // While a call request is pending, LIGHT_REFRESH flips the call checkbox every
                    // REFRESH_TIME (500 ms) so it flashes. setChecked does not fire the
                    // OnClickListener, so the flashing sends no requests. accessCall, rejectCall,
                    // endCall and cancelCall stop it and set the final state.
                    lightTimer = new Timer(true);
                    TimerTask lightTask = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            if (lightHandler != null) lightHandler.sendEmptyMessage(StaticInfo.LIGHT_REFRESH);
                        }
                    };
                    // The first flip is queued at once (delay 0) and then every 500 ms.
                    lightTimer.schedule(lightTask, 0, REFRESH_TIME);
                } else
                {
                    // Unchecking outside a pending request ends the call.
                    String content = ToJsonUtils.request("endCall", cameraID);
                    addPacket(content);
                    isRequestCalling = false;
                    if (lightTimer != null)
                    {
                        lightTimer.cancel();
                        lightTimer = null;
                    }
                    if (camera_call_checkbox.isChecked())
                    {
                        camera_call_checkbox.setChecked(false);
                    }
                }
                break;
        }
    }

    public void addPacket(final String content)
    {
        // The text is encoded with the platform default charset, and the frame length is taken
        // from those bytes.
        byte[] body = content.getBytes();
        // head is given the body length before it is copied into the frame.
        ByteManager.addHead(head, body.length);
        data = new byte[body.length + 5];
        System.arraycopy(head, 0, data, 0, 5);
        // Sizes come from the encoded bytes, so a frame holds all of a request's text. For
        // example, a 20-byte request gives a 25-byte frame.
        System.arraycopy(body, 0, data, 5, body.length);
        // data and audioData are fields that are overwritten on every call, and the frame is then
        // added to the outgoing queue.
        audioData = new AudioData(data, 0);
        queue.add(audioData);
    }
}
