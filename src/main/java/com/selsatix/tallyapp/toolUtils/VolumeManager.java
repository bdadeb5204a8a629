/*
 * Switches audio output between speaker and normal playback. openSpeaker sets communication mode
 * with speakerphone on, and closeSpeaker restores normal mode with speakerphone off.
 */
package com.selsatix.tallyapp.toolUtils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeManager {
    /**
     * 打开扬声器
     */
    public static void openSpeaker(Context mContext) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }
    /**
     * 关闭扬声器
     */
    public static void closeSpeaker(Context mContext) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Both settings belong to the system audio manager, so they persist after this call until
        // something changes them again.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }
}
