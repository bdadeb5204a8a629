/*
 * Pulls AudioData chunks from a queue and encodes each one with an AudioEncoder. The encoder is
 * created for 44100 Hz and 2 channels on the first chunk, but only when SavaEncoderData is
 * non-null. The 40 ms poll timeout lets the loop notice stopEncode without an interrupt. Once the
 * flag clears, the encoder is stopped on this thread.
 */
package com.selsatix.tallyapp.audioThread;

import com.selsatix.tallyapp.serviceUtils.SavaEncoderData;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioEncoderThread extends Thread {

    private AudioEncoder audioEncoder = null;
    private int sampleRateInHz = 44100;
    private LinkedBlockingQueue<AudioData> audioQueue = null;
    private SavaEncoderData savaEncoderData;
    public volatile boolean isencoder = true;

    public AudioEncoderThread(LinkedBlockingQueue<AudioData> queue, SavaEncoderData encoderData) {
        audioQueue = queue;
        this.savaEncoderData = encoderData;
    }

    @Override
    public void run() {
        super.run();
        AudioData audioData = null;
        while (isencoder) {
            try {
                audioData = audioQueue.poll(40, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (audioData != null) {
                if (audioEncoder == null && savaEncoderData != null) {
                    audioEncoder = new AudioEncoder(sampleRateInHz, 2,savaEncoderData);
                }
                if (audioEncoder != null) {
                    // pts is passed in nanoseconds, and AudioEncoder divides it by 1000.
                    long pts = audioData.getPTS();
                    audioEncoder.startEncoder(audioData.getData(), audioData.getSize(), pts);
                }
            }
        }
        if (audioEncoder != null) {
            audioEncoder.stopMediaCodec();
        }
    }


    /**
     * @description: 停止编码
     */
    public void stopEncode() {
        isencoder = false;
    }

}
