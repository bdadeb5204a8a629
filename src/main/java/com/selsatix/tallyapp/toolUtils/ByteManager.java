package com.selsatix.tallyapp.toolUtils;

import com.selsatix.tallyapp.audioThread.AudioDecoderThread;

/**
 * 报文头：1 字节类型 + 4 字节小端长度
 */
public class ByteManager {

    /**
     * Writes the head of a JSON frame: type 1, then len little-endian in bytes 1..4.
     */
    public static void addHead(byte[] packet, int len) {
        packet[0] = (byte) 1;
        packet[1] = (byte) (len);
        packet[2] = (byte) (len >>> 8);
        packet[3] = (byte) (len >>> 16);
        packet[4] = (byte) (len >>> 24);
    }

    /**
     * Little-endian: src[offset] is the lowest byte, read as the audio decoder reads its lengths.
     */
    public static int bytesToInt(byte[] src, int offset) {
        return AudioDecoderThread.bytesToInt(src, offset);
    }
}
