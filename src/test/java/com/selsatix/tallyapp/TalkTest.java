/*
 * Checks two-way talk between a DirectorActivity and CameraActivity instances over a loopback
 * socket, judging sound only by what reaches each AudioTrack. The speaker listener counts, per
 * track, the written bytes equal to TestHost.voice. heardBy bumps that value, clears the counts
 * and polls for up to 6 seconds until enough tracks each reach 4096 such bytes, and silent builds
 * on it. setUp starts a director with TestHost.director(4, null, 0) and reads the port it
 * registered. Each test then joins cameras with TestHost.positioned and toggles the talk, mute,
 * all and handsfree controls.
 */
package com.selsatix.tallyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.selsatix.tallyapp.activity.CameraActivity;
import com.selsatix.tallyapp.activity.DirectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talk both ways over a real loopback socket: the microphone, the AAC codec and the speaker are
 * Robolectric's, and the test listens to what each AudioTrack is given.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    private Context context;
    /** Per track, how many bytes of the current voice it has played. */
    private final Map<AudioTrack, Integer> heard = new ConcurrentHashMap<>();
    /**
     * Matching bytes are summed per track across writes with merge; the map is concurrent because
     * heardBy reads it in its polling loop while this adds to it.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
            int count = 0;
            for (byte b : audioData) {
                if (b == TestHost.voice) {
                    count++;
                }
            }
            heard.merge(track, count, Integer::sum);
        }
    };
    private ActivityController<DirectorActivity> director;
    private int port;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
        ShadowAudioTrack.addAudioDataListener(speaker);
        director = TestHost.director(4, null, 0);
        port = TestHost.registeredPort(context);
    }

    @After
    public void tearDown() {
        // The listener is registered on ShadowAudioTrack as a whole, not on one test's tracks, so
        // it is removed here.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        director.pause().stop().destroy();
    }

    /** Speaks a new voice and tells whether that many tracks play it. */
    private boolean heardBy(int tracks) throws InterruptedException {
        // A new voice value and cleared counts mean only bytes of this voice count; for example
        // heardBy(2) passes once two tracks have each played at least 4096 of them.
        TestHost.voice++;
        heard.clear();
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            TestHost.idle();
            if (heard.values().stream().filter(n -> n >= 4096).count() >= tracks) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Whether nothing of a new voice is played, once what was under way has drained. */
    private boolean silent() throws InterruptedException {
        // The pause lets audio already under way drain first; then no track may reach 4096 bytes
        // within 6 seconds, and every track must have played none at all.
        Thread.sleep(1500);
        return !heardBy(1) && heard.values().stream().allMatch(n -> n == 0);
    }

    @Test
    public void cameraTalksToTheDirector() throws Exception {
        CameraActivity camera = TestHost.positioned(port, "1").get();
        // Checking talk on the camera must reach one track; unchecking it must leave silence.
        camera.findViewById(R.id.camera_talk_checkbox).performClick();
        assertTrue(heardBy(1));
        camera.findViewById(R.id.camera_talk_checkbox).performClick();
        assertTrue(silent());
    }

    @Test
    public void directorTalksToTheSelectedCameraUntilMutedOrUnselected() throws Exception {
        TestHost.positioned(port, "1");
        // A cell becomes clickable only once its camera has joined, so the test waits before
        // selecting it.
        TestHost.waitFor(() -> TestHost.cell(director.get(), "1").isClickable());
        TestHost.cell(director.get(), "1").performClick();
        assertTrue(heardBy(1));

        // Mute silences the selected camera, and unmuting resumes talk to the same selection.
        director.get().findViewById(R.id.dir_mute_checkBox).performClick();
        assertTrue(silent());
        director.get().findViewById(R.id.dir_mute_checkBox).performClick();
        assertTrue(heardBy(1));

        // Clicking the selected cell again deselects it, which stops the talk.
        TestHost.cell(director.get(), "1").performClick();
        assertTrue(silent());
    }

    @Test
    public void directorTalksToAllCameras() throws Exception {
        TestHost.positioned(port, "1");
        TestHost.positioned(port, "2");
        TestHost.waitFor(() -> TestHost.cell(director.get(), "2").isClickable());
        // "All" reaches both joined cameras; clicking it again stops both.
        director.get().findViewById(R.id.dir_all_checkBox).performClick();
        assertTrue(heardBy(2));
        director.get().findViewById(R.id.dir_all_checkBox).performClick();
        assertTrue(silent());

        // Cells picked in another order than their cameras joined stay the targets after "all".
        TestHost.cell(director.get(), "2").performClick();
        TestHost.cell(director.get(), "1").performClick();
        // Turning "all" on and off must leave both picked cells as targets, so two tracks play.
        director.get().findViewById(R.id.dir_all_checkBox).performClick();
        director.get().findViewById(R.id.dir_all_checkBox).performClick();
        assertTrue(heardBy(2));
    }

    @Test
    public void aNewDirectorScreenStartsWithTalkToAllAndMuteOff() throws Exception {
        // All and mute are both switched on before the screen is destroyed; the new director must
        // ignore them and talk to camera 1 once it is selected.
        director.get().findViewById(R.id.dir_all_checkBox).performClick();
        director.get().findViewById(R.id.dir_mute_checkBox).performClick();
        director.pause().stop().destroy();
        director = TestHost.director(4, null, 0);
        TestHost.positioned(TestHost.registeredPort(context), "1");
        TestHost.waitFor(() -> TestHost.cell(director.get(), "1").isClickable());
        TestHost.cell(director.get(), "1").performClick();
        assertTrue(heardBy(1));
    }

    @Test
    public void handsfreeTurnsTheSpeakerOnAndOff() throws Exception {
        CameraActivity camera = TestHost.positioned(port, "1").get();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Handsfree turns the speakerphone on; turning it off also leaves the audio mode at
        // MODE_NORMAL.
        camera.findViewById(R.id.camera_handsfree_checkbox).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        camera.findViewById(R.id.camera_handsfree_checkbox).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
