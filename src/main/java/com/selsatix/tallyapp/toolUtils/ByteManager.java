package com.selsatix.tallyapp.toolUtils;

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
     * Little-endian: src[offset] is the lowest byte.
     */
    public static int bytesToInt(byte[] src, int offset) {
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }
}
