package com.selsatix.tallyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.telephony.TelephonyManager;

import com.selsatix.tallyapp.activity.CameraActivity;
import com.selsatix.tallyapp.activity.DirectorActivity;
import com.selsatix.tallyapp.activity.MainActivity;
import com.selsatix.tallyapp.toolUtils.ByteManager;
import com.selsatix.tallyapp.toolUtils.ChooseLocationDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests, played through Robolectric's shadows: the SIM and NSD.
 */
public class TestHost {

    /** The microphone gives this byte at every position, in real time. */
    public static volatile byte voice = 7;

    public static void setUp(Context context) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, voice);
                return sizeInBytes;
            }
        });
        // The AAC codec's part: each frame passes through unchanged.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", passThrough);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", passThrough);
    }

    /** Starts the launcher with no key stored and enters through the licence gate's "later", the trial. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.later_tv).performClick();
        idle();
        return main;
    }

    /** A JSON message framed as both screens frame it: type 1, its byte length, then its UTF-8 bytes. */
    public static byte[] frame(String json) throws Exception {
        byte[] body = json.getBytes("UTF-8");
        byte[] frame = new byte[body.length + 5];
        ByteManager.addHead(frame, body.length);
        System.arraycopy(body, 0, frame, 5, body.length);
        return frame;
    }

    /** Runs what the main thread has due. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the Director screen; offline when address is null, else polling that switcher. */
    public static ActivityController<DirectorActivity> director(int nums, String address, int port) {
        Intent intent = new Intent().putExtra("nums", nums).putExtra("status", address != null);
        if (address != null) {
            intent.putExtra("adress", address).putExtra("port", String.valueOf(port)).putExtra("password", "secret").putExtra("nscName", "NSCaster1");
        }
        return Robolectric.buildActivity(DirectorActivity.class, intent).setup();
    }

    /** The port the director registered over NSD. */
    public static int registeredPort(Context context) {
        ShadowNsdManager nsd = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo info = service(Build.MODEL, "_tallycall._tcp", null, 0);
        return nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(info)).getPort();
    }

    /** Starts the Camera screen on the director's port and waits for its position dialog. */
    public static ActivityController<CameraActivity> camera(int port) throws InterruptedException {
        Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("ServerPort", port);
        Dialog previous = ShadowDialog.getLatestDialog();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        positionDialog(previous);
        return camera;
    }

    /** Starts a camera and takes the id; waits until the camera shows it. */
    public static ActivityController<CameraActivity> positioned(int port, String id) throws InterruptedException {
        ActivityController<CameraActivity> camera = camera(port);
        pick(ShadowDialog.getLatestDialog(), id);
        TextView ring = camera.get().findViewById(R.id.ring_status);
        waitFor(() -> ring.getText().toString().endsWith(id));
        return camera;
    }

    /** The drawable an image view was last given. */
    public static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits for a position dialog newer than the previous dialog. */
    public static Dialog positionDialog(Dialog previous) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof ChooseLocationDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The ids the camera's open position dialog offers. */
    public static List<String> offered(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.LocaRecyclerView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.camera_loca_item_tv)).getText().toString());
        }
        return ids;
    }

    /** Taps the id in the camera's open position dialog. */
    public static void pick(Dialog dialog, String id) {
        RecyclerView list = dialog.findViewById(R.id.LocaRecyclerView);
        int position = offered(dialog).indexOf(id);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.camera_loca_item_tv).performClick();
    }

    /** The director's grid cell of a camera id. */
    public static CheckBox cell(DirectorActivity director, String id) {
        RecyclerView grid = director.findViewById(R.id.directorRecyclerView);
        return grid.findViewHolderForAdapterPosition(Integer.parseInt(id) - 1).itemView.findViewById(R.id.camera_item_checkBox);
    }

    public static NsdServiceInfo service(String name, String type, InetAddress host, int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        if (host != null) {
            info.setHost(host);
            info.setPort(port);
        }
        return info;
    }

    /** The newest discovery listener the app started for the type. */
    public static NsdManager.DiscoveryListener discovery(Context context, String type) {
        List<NsdManager.DiscoveryListener> listeners = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE)).getDiscoveryListeners(type);
        return listeners.get(listeners.size() - 1);
    }

    /** The newest resolve listener the app started for the service. */
    public static NsdManager.ResolveListener resolve(Context context, NsdServiceInfo info) {
        List<NsdManager.ResolveListener> listeners = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE)).getResolveListeners(info);
        return listeners.get(listeners.size() - 1);
    }
}
