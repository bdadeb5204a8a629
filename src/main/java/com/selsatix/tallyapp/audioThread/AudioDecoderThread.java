/*
 * Runs a loop that takes framed packets from one queue, strips their 12-byte header and passes the
 * AAC payload to an AudioDecoder, which writes decoded audio to a second queue. Each packet holds
 * an 8-byte little-endian frame count, then a 4-byte little-endian payload length, then the
 * payload. This is the layout that AudioEncoder.addPacketHead writes. The decoder is created on
 * the first packet, for 44100 Hz and 2 channels. stopDecode clears the flag and interrupts the
 * blocking take so the loop can exit.
 */
package com.selsatix.tallyapp.audioThread;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioDecoderThread extends Thread {

    private LinkedBlockingQueue<AudioData> queue;

    private LinkedBlockingQueue<DecoderData> decoderDataLinkedBlockingQueue;

    private AudioDecoder audioDecoder = null;

    private int sampleRateInHz = 44100;


    public volatile boolean isDecoder = true;

    /**
     * Records whether the config bytes have gone out: it is 0 before the first valid packet and 1
     * after.
     */
    private int i = 0;

    /**
     * Two fixed bytes fed to the decoder before any payload.
     */
    private byte[] audioSpecificConfig = new byte[]{(byte) 0x12, (byte) 0x10};

    public AudioDecoderThread(LinkedBlockingQueue<DecoderData> decoderDataLinkedBlockingQueue, LinkedBlockingQueue<AudioData> queue) {
        this.decoderDataLinkedBlockingQueue = decoderDataLinkedBlockingQueue;
        this.queue = queue;
    }

    @Override
    public void run() {
        while (isDecoder) {
            try {
                // take() blocks until a packet arrives or stopDecode() interrupts it.
                DecoderData decoderData = decoderDataLinkedBlockingQueue.take();
                if (decoderData != null) {
                    byte[] data = decoderData.getAudiodata();
                    if (audioDecoder == null) {
                        audioDecoder = new AudioDecoder(sampleRateInHz, 2, queue);
                    }
                    if (data != null) {
                        // 包头：8字节pts + 4字节数据长度
                        if (data.length < 12) {
                            continue;
                        }
                        byte[] b = new byte[12];
                        byte[] pt = new byte[8];
                        System.arraycopy(data, 0, pt, 0, 8);
                        System.arraycopy(data, 0, b, 0, 12);
                        int len = bytesToInt(b, 8);
                        // Rejects a negative or overlong length. For example, a 112-byte packet
                        // allows len from 0 to 100.
                        if (len < 0 || len > data.length - 12) {
                            continue;
                        }
                        bytesToLong(pt, 0);
                        byte[] aacData = new byte[len];
                        System.arraycopy(data, 12, aacData, 0, len);
                        // On the first valid packet, the two bytes of audioSpecificConfig are sent
                        // in its place and that packet's own payload is dropped.
                        if (i == 0) {
                            audioDecoder.startDecoder(audioSpecificConfig);
                            i++;
                            continue;
                        }
                        audioDecoder.startDecoder(aacData);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from stopDecode lands here; the loop then rechecks isDecoder, which
                // is now false, and ends.
                e.printStackTrace();
            }
        }
    }

    public void stopDecode() {
        isDecoder = false;
        interrupt();
    }


    /**
     * Reads four bytes in little-endian order. For example, 10 00 00 00 gives 16. A last byte
     * above 0x7F makes the result negative, which the caller's length check rejects.
     */
    public static int bytesToInt(byte[] src, int offset) {
        int value;
        value = ((src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24));
        return value;
    }


    /**
     * Uses the same little-endian order over eight bytes, which matches how addPacketHead writes
     * the frame count.
     */
    public long bytesToLong(byte[] src, int offset) {
        long value;
        value = ((long) (src[offset] & 0xFF)
                | ((long) (src[offset + 1] & 0xFF) << 8)
                | ((long) (src[offset + 2] & 0xFF) << 16)
                | ((long) (src[offset + 3] & 0xFF) << 24)
                | ((long) (src[offset + 4] & 0xFF) << 32)
                | ((long) (src[offset + 5] & 0xFF) << 40)
                | ((long) (src[offset + 6] & 0xFF) << 48)
                | ((long) (src[offset + 7] & 0xFF) << 56));
        return value;
    }
}
