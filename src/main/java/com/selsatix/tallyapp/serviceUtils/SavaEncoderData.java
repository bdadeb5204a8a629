/*
 * Frames encoded audio bytes into packets with a 5-byte header and pushes each one onto the
 * EncoderData queue given at construction.
 */
package com.selsatix.tallyapp.serviceUtils;

import com.selsatix.tallyapp.audioThread.EncoderData;

import java.util.concurrent.LinkedBlockingQueue;

public class SavaEncoderData {
    private LinkedBlockingQueue<EncoderData> packageAudioQueue = null;

    public SavaEncoderData(LinkedBlockingQueue<EncoderData> audioqueue){
        packageAudioQueue = audioqueue;
    }

    public void WriteAudio( byte[] audioData) {
        // For 300 audio bytes the packet is 305 long, with the payload starting at index 5 after
        // the header.
        final byte[] data = new byte[audioData.length + 5];
        addHead(data, audioData.length);
        System.arraycopy(audioData, 0, data, 5, audioData.length);
        EncoderData encoderData =new EncoderData(data);
        // offer returns false when a bounded queue is at capacity; then the oldest packet is
        // dropped and the new one offered again, keeping the newest audio.
        boolean full = packageAudioQueue.offer(encoderData);
        if (!full) {
            packageAudioQueue.poll();
            packageAudioQueue.offer(encoderData);
        }
    }

    // 组装报文头
    public void addHead(byte[] packet, int packetLen) {
        // Byte 0 is the constant 2 and bytes 1 to 4 hold the length little-endian, so a length of
        // 300 gives 2C 01 00 00.
        packet[0] = (byte) 2;
        packet[1] = (byte) ((packetLen >>> 0));
        packet[2] = (byte) ((packetLen >>> 8));
        packet[3] = (byte) ((packetLen >>> 16));
        packet[4] = (byte) ((packetLen >>> 24));
    }
}
