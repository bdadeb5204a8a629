/*
 * Plays raw PCM audio on the device. The constructor builds and starts a streaming AudioTrack at
 * 44100 Hz, 16-bit stereo, on the voice-call stream. run blocks on the queue and writes each
 * chunk's bytes to the track until stopPlay, then stops and releases the track.
 */
package com.selsatix.tallyapp.socket;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.selsatix.tallyapp.audioThread.AudioData;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * @desc 本地播放音频线程
 */
public class AudioTrackThread extends Thread {

    public AudioTrack audioTrack;
    //播放音频，放在内存中的容量，以byte为单位
    private int bufferSizeInBytes = 0;
    private int sampleRateInHz = 44100;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    //播放时使用
    private volatile boolean isPlay = true;

    private LinkedBlockingQueue<AudioData> queue;

    public AudioTrackThread(LinkedBlockingQueue<AudioData> queue) {

        this.queue = queue;

        //bufferSizeInBytes：播放音频，放在内存中的容量，以byte为单位
        bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz,
                AudioFormat.CHANNEL_OUT_STEREO, audioFormat);

        audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRateInHz,
                AudioFormat.CHANNEL_OUT_STEREO, audioFormat,
                bufferSizeInBytes, AudioTrack.MODE_STREAM);
        try {
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        AudioData audioData;
        while (isPlay) {

            // Reset on each pass so that, after stopPlay interrupts a waiting take, nothing is
            // written and the loop exits on the cleared flag.
            audioData = null;
            try {
                audioData = queue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (audioData != null) {
                byte[] pcm = audioData.getData();
                audioTrack.write(pcm, 0, pcm.length);
            }
        }
        //停止播放
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }

    public void stopPlay() {
        isPlay = false;
        // Wakes the thread if it waits on an empty queue.
        interrupt();
    }
}
